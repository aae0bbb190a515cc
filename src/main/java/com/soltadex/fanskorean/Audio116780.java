/*
 * Shows one asset-backed audio playlist as a list screen with play, pause, previous, next, shuffle
 * and repeat controls, and drives an AudioService through start intents plus a bound connection.
 * The playlist is either built straight from assets or obtained from Audio116780_PlaylistManager,
 * which is started with LOAD, EXPAND and SAVE intents and answers with broadcasts that
 * PlaylistManagerReceiver feeds back into this activity. Player broadcasts reach
 * AudioServiceReceiver, which calls the package-private fields and methods here to update the
 * title, seek bar and buttons. onStart binds and registers the receivers, and onStop saves,
 * unbinds and unregisters them, so the service is usable only between those calls. Shuffle and
 * repeat modes persist in shared preferences and are mirrored into both the activity's playlist
 * and the service's playlist.
 */
package com.soltadex.fanskorean;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio116780 extends SherlockListActivity
        implements View.OnClickListener {
    /**
     * Shared by all instances; onCreate asks it for the action bar title under the key "list".
     */
    private static TitleProvider titleProvider = new TitleProvider();
    private static boolean sFirstLaunch = true;
    /**
     * Index used to style the action bar and to name the fallback share text; -1 means unset, and
     * onCreate then replaces it with UiHelper.getDefaultPosition.
     */
    int selectedPosition = -1;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageView backgroundImage;
    /**
     * Playlist shown in the list; null until onCreate builds it from assets or
     * PlaylistManagerReceiver delivers it, so callers check it first. It can be a different object
     * from the service's playlist, and isPlaylistActive compares the two.
     */
    Playlist playlist;
    /**
     * List scroll state captured in onRestoreInstanceState and applied once in onResume, then
     * cleared so a later resume does not jump back to it.
     */
    private Parcelable listState;
    /**
     * Bound player service; null before the connection supplies it and after onDestroy. Its uses
     * either test it for null or follow isPlaylistActive, which is false when it is null.
     */
    AudioService audioService;
    private StreamType playerType =
            StreamType.STREAM;
    /**
     * Added to list positions to turn them into playlist indexes in clicks and context menus; the
     * class never assigns it, so positions and indexes coincide.
     */
    private int listOffset;
    private PrepareTask prepareTask;
    PendingLoader pendingLoader;
    /**
     * Single toast reused by showToast, which sets new text on it instead of creating another
     * toast for each message.
     */
    private Toast statusToast = null;
    /**
     * When true, the next updateListAdapter call that has both a playlist and the service decides
     * once whether to auto-play track 0 and then clears the flag; onCreate starts it false.
     */
    boolean initialSyncPending;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * Together with bindRequested this prevents a double bind: onStart binds only when both are
     * false, and onStop unbinds when either is true and then clears both.
     */
    boolean serviceConnected = false;
    private boolean bindRequested = false;
    /**
     * These flags gate both the context menu entries built in onCreateContextMenu and the matching
     * actions in onContextItemSelected; shareActionEnabled gates the action bar share item.
     * Nothing in the class changes them, so every entry stays enabled.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;
    /**
     * Whether onCreateOptionsMenu keeps the refresh item; set when the playlist is expandable and
     * carried across recreation in the saved state.
     */
    private boolean needRefreshAction;
    /**
     * True when the playlist comes from Audio116780_PlaylistManager rather than straight from
     * assets; it decides whether onStop saves and whether onRestart reloads.
     */
    private boolean playlistExpandable;
    private boolean retainingConfig;
    private AudioServiceReceiver audioServiceReceiver;
    boolean pendingRestore = false;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the main looper; track info results reach the UI this way.
     */
    private final Handler handler = new Handler();
    /**
     * Last text passed to setTrackTitle, kept even when the view is missing; it is saved across
     * recreation and compared with the no_track string by AudioServiceReceiver.
     */
    String statusText;
    private TextView trackTitleView;
    boolean cacheServiceConnected;
    /**
     * Bound cache service or null; when null, download and delete requests fall back to starting
     * AudioCacheService with an intent, and isCached reports false.
     */
    AudioCacheService audioCacheService;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private int lastRotation = -1;
    /**
     * Metadata task currently loading track info; cleared by showTrackInfo or by the asset error
     * path, and cancelled in onDestroy.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Inflated once when dialog 2 is created; onPrepareDialog fills its rows and
     * onSaveInstanceState reads the scroll position of its scroll view.
     */
    private View trackInfoView;

    private ServiceConnection playerConnection = new PlayerServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection(this);
    /**
     * Blinks the current time while paused: startTimeBlink posts its task on the blinker's handler
     * at its interval, stopTimeBlink removes it, and the running flag prevents a second post.
     */
    ViewBlinker timeBlinker = new ViewBlinker(new TimeBlinkCallback(this));

    /**
     * Builds the now-playing line for sharing: the title, then artist, album and year in
     * parentheses joined by commas, then the path when the item has a link, all wrapped in the
     * listening_to string. With no title, the path alone is used and the other tags are ignored.
     * Example: title "Song", artist "A", album "B", no year and no link gives "Song (A, B)".
     */
    private String formatNowPlaying(AudioItem item) {
        String text = "";
        if (item != null) {
            text = item.getTitle();
            if (text == null || text.length() <= 0) {
                String fileName = item.getPath();
                if (fileName != null && fileName.length() > 0) {
                    text = item.getPath();
                } else {
                    text = "";
                }
            } else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String optional = "";
                    if (hasArtist) {
                        optional = optional + artist;
                        if (hasAlbum) {
                            optional = optional + ", " + album;
                        }
                        if (hasYear) {
                            optional = optional + ", " + year;
                        }
                    } else if (hasAlbum) {
                        optional = optional + album;
                        if (hasYear) {
                            optional = optional + ", " + year;
                        }
                    } else if (hasYear) {
                        optional = optional + year;
                    }
                    text = text + " (" + optional + ")";
                }
                // Linked items append their path, with a separating space only when text precedes
                // it.
                if (item.hasLink()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getPath();
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Requires mounted external storage. Live streams are refused. A ringtone is refused on devices
     * without telephony. Notification and alarm sounds are allowed there.
     */
    private void setAsSound(int index, int soundType) {
        // Any storage state other than mounted refuses every sound type with the same message,
        // which names the requested type.
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            AudioItem item = null;
            if (playlist != null) {
                // An index outside the playlist leaves item null and falls through to the
                // could-not-get-item toast.
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.getStreamType().isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The item, the playlist's folder and the RingtoneManager type go to
                        // SetRingtoneService as extras; this activity listens for RINGTONE_SET and
                        // ERROR broadcasts through SetRingtoneReceiver, registered in onStart.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.soltadex.fanskorean.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.soltadex.fanskorean.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.soltadex.fanskorean.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The age limit is passed through to the manager. Callers use one day or 0. The
     * outcome comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMilliSecs) {
        // Explicit intent to the manager service with the LOAD action; savePlaylist and
        // expandPlaylist pass the same file name, so all three requests name one file.
        Intent intent = new Intent("com.soltadex.fanskorean.Audio116780.PlaylistManager.action.LOAD",
                null,
                this,
                Audio116780_PlaylistManager.class);
        intent.putExtra("com.soltadex.fanskorean.PlaylistManager.extra.FILENAME",
                "Audio116780_playlist.json");
        intent.putExtra("com.soltadex.fanskorean.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
        startService(intent);
    }

    /**
     * Puts the current playlist into the list: the first call creates the adapter, and later calls
     * only swap its playlist so the list view keeps one adapter. It then scrolls to the position
     * stored by savePosition and, if an initial sync is pending, may start playback.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist));
            } else {
                PlaylistAdapter audioAdapter = (PlaylistAdapter) getListAdapter();
                if (audioAdapter != null) {
                    audioAdapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Defaults of 0 and 0 put the first row at the top when nothing has been saved
                // yet.
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Auto-play runs when the service always auto-plays, or when it auto-plays new
            // playlists and holds a different list from this one. Example: isAutoPlay false,
            // isAutoPlayNewPlaylist true and the service still on another playlist gives
            // playTrack(0); with the same list nothing starts.
            if (initialSyncPending && playlist != null && audioService != null) {
                boolean isSynced = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isAutoPlay() || (audioService.isAutoPlayNewPlaylist() && !isSynced)) {
                    playTrack(0);
                }
                // Cleared whether or not playback started, so the decision is made only once.
                initialSyncPending = false;
            }
        }
    }

    /**
     * Fills the track info strings read by onPrepareDialog. Metadata is used only when it is not
     * the empty instance, compared by reference: the title then gains two line breaks and the
     * stream's song title, and the stream section lists status, listeners, peak, maximum and
     * bitrate on separate lines. Artist, album and year are always blanked, so those dialog rows
     * are hidden.
     */
    void fillTrackInfo(AudioItem item, StreamMetadata metadata) {
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // A status of 0 is shown as offline and any other value as online.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Ends a track info load: clearing the task and pending item first means a later save or
     * destroy no longer sees a load in progress, and posting through handler runs the display step
     * on the main looper whatever thread calls this.
     */
    void showTrackInfo(AudioItem item,
                            StreamMetadata result) {
        trackInfoTask = null;
        gettingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new ShowTrackInfoRunnable(this, item, result));
        }
    }

    /**
     * Any mode other than SHUFFLE shows the off icon; nothing happens when the layout has no
     * indicator.
     */
    private void updateShuffleIndicator(PlaylistMode playlistMode) {
        final ImageView shuffleIndicator =
                (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (playlistMode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_shuffle_off));
            }
        }
    }

    /**
     * Applies a shuffle mode to both the activity's and the service's playlist, updates the icon,
     * persists the mode and optionally shows a toast. The activity list is reshuffled on SHUFFLE;
     * the service list is reshuffled only when hasSameOrder reports a different order, so a
     * service list already matching the freshly shuffled activity list keeps that order.
     */
    private void setPlaylistMode(PlaylistMode playlistMode,
                                 String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                boolean reshuffle = true;
                if (playlist != null && servicePlaylist.hasSameOrder(playlist)) {
                    reshuffle = false;
                }
                if (reshuffle) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(playlistMode);
        // Stored in the AudioActivity preferences under PLAYLIST_MODE, which getPlaylistMode reads
        // back; commit writes synchronously so the next read sees the new value.
        SharedPreferences prefs = getSharedPreferences("com.soltadex.fanskorean.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        // Menu-driven calls pass null and change the mode silently; the indicator clicks pass a
        // message.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Any mode without its own case shows the off icon.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_off));
            }
        }
    }

    /**
     * Applies the repeat mode to the service and to the activity's playlist, updates the icon and
     * persists it under REPEAT_MODE for getRepeatMode; no toast appears when the message is null
     * or empty.
     */
    private void setRepeatMode(RepeatMode repeatMode,
                               String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getSharedPreferences("com.soltadex.fanskorean.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Shows pause in place of play only when the service is playing and the playlist on screen is
     * the one it plays; otherwise play is shown, so at most one of the two buttons is visible.
     * Both buttons are looked up lazily and cached.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        final boolean replaceWithPause = isPlaying && isPlaylistActive();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (replaceWithPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (replaceWithPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when a cache service is bound, the path is non-empty and a file exists where the
     * cache service maps that path.
     */
    boolean isCached(String path) {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getFilePath(path)).exists();
    }

    /**
     * Volatile so a value written on another thread is seen here; a live stream whose path equals
     * it skips the metadata fetch in onPrepareDialog.
     */
    volatile String lastBad7Html;

    /**
     * Null input gives false; otherwise true unless it equals lastBad7Html, so while lastBad7Html
     * is null every non-null path counts as different.
     */
    boolean isDifferentHtml(String html) {
        boolean result = false;
        if (html != null) {
            result = !html.equals(lastBad7Html);
        }
        return result;
    }

    /**
     * Item whose info dialog is loading; saved across recreation and read by onPrepareDialog when
     * dialog 3 opens.
     */
    AudioItem gettingTrackInfoItem;

    /**
     * Makes index the playlist's current track, then hands the activity's playlist to the service
     * and starts its play action for that index. The item comes from the list adapter, which must
     * already be set; a null item means nothing is sent to the service.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);

        boolean playSelectedTrack = false;
        if (item != null) {
            playSelectedTrack = true;
        }
        if (playSelectedTrack && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setResumePlayback(false);
            Intent intent = new Intent(audioService.getPlayAction(),
                    null,
                    this,
                    audioService.getClass());
            intent.putExtra("com.soltadex.fanskorean.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping the cached title view makes the next updateSeekBar look it up again and set
            // the title from the service.
            trackTitleView = null;
            // Without a connection the same intent that started the service is used to bind; with
            // one, the seek bar is refreshed right away.
            if (!serviceConnected) {
                bindRequested = true;
                bindService(intent, playerConnection, BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    // Hands the loaded playlist to the service, keeping the service's current track selected.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isLoggingEnabled();
                // When isIdentical matches the service list with the activity's playlist, the
                // index work is skipped; when the service holds a list that is not the same as the
                // new one, the method returns and the service keeps its own list.
                if (!servicePlaylist.isIdentical(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept only while it still points at the item the
                    // service is playing; otherwise that item is searched in the new list by item,
                    // then by path, with -1 meaning not found. Example: the service is on index 3,
                    // but its playing item now sits at 5 in the new list, so 5 is selected.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfPath(currentItem.getPath());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index outside the new list, including -1, leaves the new list's own
                    // current index unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The player state is copied so the list shows the service's state for its track.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    private TextView timeTotalView;

    private void setTimeTotal(String time) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(time);
        }
    }

    TextView timeCurrentView;

    final void setTimeCurrent(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for messages; any other type throws, and the
     * callers here pass only the three handled types.
     */
    private String getSoundTypeName(int soundType) {
        String soundTypeName = null;
        switch (soundType) {
            case (RingtoneManager.TYPE_RINGTONE):
                soundTypeName = getString(R.string.ringtone);
                break;
            case (RingtoneManager.TYPE_NOTIFICATION):
                soundTypeName = getString(R.string.notification_sound);
                break;
            case (RingtoneManager.TYPE_ALARM):
                soundTypeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return soundTypeName;
    }

    /**
     * Rebuilds the playlist from assets and asks the manager to expand it with the track file,
     * title, description and type arrays, saving afterwards. The built playlist is handed over
     * through the manager's static setter before the intent starts it. The refresh spinner stays
     * until PlaylistManagerReceiver sees PLAYLIST_EXPANDED or an ERROR_EXPANDING status; if
     * building fails, a toast appears and the list is refreshed with the current playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.soltadex.fanskorean.Audio116780.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audio116780_PlaylistManager.class);
        Playlist fromAssets =
                new PlaylistBuilder(this)
                        .setAssetPath("Audio116780/playlist_572117_580972_116780")
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwnerClassName(getClass().getName())
                        .build();
        if (fromAssets != null) {
            Audio116780_PlaylistManager.setPlaylist(fromAssets);
            intent.putExtra("com.soltadex.fanskorean.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio116780_track_files);
            intent.putExtra("com.soltadex.fanskorean.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio116780_track_titles);
            intent.putExtra("com.soltadex.fanskorean.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio116780_track_descriptions);
            intent.putExtra("com.soltadex.fanskorean.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio116780_track_types);
            intent.putExtra("com.soltadex.fanskorean.PlaylistManager.extra.FILENAME",
                    "Audio116780_playlist.json");
            intent.putExtra("com.soltadex.fanskorean.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this,
                    R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG)
                    .show();
            updateListAdapter(getListView());
        }
    }

    /**
     * The text is recorded in statusText before the view lookup, so it is saved and restored even
     * when the layout has no title view.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Reads the persisted repeat mode, OFF when nothing is stored; the playlist and service
     * fallbacks apply only if getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.soltadex.fanskorean.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            String persistedMode = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(persistedMode);
        }
        if (repeatMode == null) {
            repeatMode = RepeatMode.OFF;
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            }
        }
        return repeatMode;
    }

    /**
     * Same lookup for the shuffle mode under PLAYLIST_MODE, defaulting to SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;

        SharedPreferences prefs = getSharedPreferences("com.soltadex.fanskorean.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            String persistedMode =
                    prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
            playlistMode = PlaylistMode.valueOf(persistedMode);
        }
        if (playlistMode == null) {
            playlistMode = PlaylistMode.SEQUENTIAL;
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            }
        }
        return playlistMode;
    }

    /**
     * Stores the first visible row and its top offset in pixels, which updateListAdapter restores,
     * plus the playlist's player state and current index. An empty list has no child at 0, giving
     * offset 0. Example: row 7 scrolled up by 20 pixels stores 7 and -20.
     */
    private void savePosition() {
        final int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when a service is bound, a playlist exists and isSameAs matches it with the
     * service's playlist; the controls, seek bar and AudioServiceReceiver act on the service only
     * in that case.
     */
    final boolean isPlaylistActive() {
        boolean isActive = false;
        if (audioService != null && playlist != null) {
            isActive = playlist.isSameAs(audioService.getPlaylist());
        }
        return isActive;
    }

    /**
     * Cancels the pending blink step and makes the time visible, so a stop between blink steps
     * does not leave it hidden; without a cached time view nothing is done.
     */
    void stopTimeBlink() {
        if (timeBlinker != null && timeCurrentView != null) {
            timeBlinker.handler.removeCallbacks(timeBlinker.task);
            timeBlinker.running = false;
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing telephony manager counts as telephony; only PHONE_TYPE_NONE yields false, which
     * hides the ringtone entry and refuses ringtone requests.
     */
    private boolean hasTelephony() {
        boolean result = false;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            result = true;
        } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            result = true;
        }
        return result;
    }

    /**
     * True while the track info dialog should show its contents; onPrepareDialog fills dialog 2
     * only when it is set, and it is saved across recreation.
     */
    boolean showingTrackInfo;

    /**
     * Scroll offset of the description, captured from the dialog's scroll view in
     * onSaveInstanceState and read back in onCreate.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;


    /**
     * Builds the share text in order of preference: the service's now-playing text, unless it is
     * the no_track placeholder, plus the link path of its current item; else the activity's
     * current item through formatNowPlaying; else listening_to with the UiHelper name for
     * selectedPosition.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String playingText = audioService.getNowPlayingText();
            if (playingText != null && playingText.length() > 0 &&
                    !playingText.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, playingText);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.hasLink()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += item.getPath();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = formatNowPlaying(playlist.getCurrentItem());
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, UiHelper.getName(this, selectedPosition));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    private MenuItem refreshMenuItem;
    private boolean progressPending;

    /**
     * If the menu item does not exist yet, the request is remembered in progressPending and
     * onCreateOptionsMenu applies it once the item is found.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Puts the seek bar and current time back to zero, looking the bar up again if onStop dropped
     * it.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeCurrent("0:00");
    }

    /**
     * Clears the pending flag too, so a spinner requested before the menu existed is not shown
     * later.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    SeekBar seekBar;

    /**
     * Looks the bar up on every call, since onStop drops it. With the service playing this
     * playlist it sets the maximum from the duration, the progress and time labels from the
     * position (0:00 when either is -1), and schedules progressUpdater after one second while
     * playing; otherwise the bar is disabled. The listener and play/pause buttons are refreshed
     * each time.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlaylistActive()) {
                seekBar.setEnabled(true);
                if (audioService.hasCurrentTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setTimeCurrent(TimeFormat.format(seekPosition));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTimeTotal(TimeFormat.format(duration));
                    } else {
                        setTimeTotal("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Hands the activity's playlist to the manager through its static setter before the SAVE
     * intent is started.
     */
    final void savePlaylist() {
        Intent intent =
                new Intent("com.soltadex.fanskorean.Audio116780.PlaylistManager.action.SAVE",
                        null,
                        this,
                        Audio116780_PlaylistManager.class);
        intent.putExtra("com.soltadex.fanskorean.PlaylistManager.extra.FILENAME",
                "Audio116780_playlist.json");
        Audio116780_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    /**
     * The running flag keeps a second call from posting another blink task while one is pending.
     */
    void startTimeBlink() {
        if (timeBlinker != null) {
            if (!timeBlinker.running) {
                timeBlinker.handler.postDelayed(timeBlinker.task, timeBlinker.interval);
                timeBlinker.running = true;
            }
        }
    }

    /**
     * Refreshes both icons from the persisted modes; PlaylistManagerReceiver calls this after a
     * new playlist arrives.
     */
    void updateModeIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    Runnable progressUpdater = new ProgressUpdater(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Activity hooks run before the default back handling.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches the control views by id. Play, pause and stop go to the service through intents;
     * previous and next go to the service only when it plays this playlist, otherwise they only
     * move the selection in the local list and redraw it.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());
                    // Without a playlist the play request starts at index 0.
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.soltadex.fanskorean.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.soltadex.fanskorean.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlaylistActive()) {
                    Intent intent = new Intent(audioService.getPreviousAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.movePrevious();
                    BaseAdapter adapter =
                            (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistActive()) {
                    Intent intent = new Intent(audioService.getNextAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveNext(MoveReason.MANUAL);
                    BaseAdapter adapter =
                            (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between sequential and shuffle, with a toast naming the new state.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step with its own
                // toast.
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * The item id carries the list position set in onCreateContextMenu, turned into a playlist
     * index by adding listOffset, and the group id picks the action. An id of -1 or an unknown
     * group goes to the superclass, whose result is returned; every handled group returns true
     * even when its flag or a null check made it do nothing.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int index = item.getItemId();
        if (index != -1) {
            index += listOffset;
            int groupId = item.getGroupId();
            switch (groupId) {
                case 1: { // ringtone
                    if (ringtoneMenuEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case 2: { // notification sound
                    if (notificationMenuEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case 3: { // alarm sound
                    if (alarmMenuEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                case 4: { // share
                    if (shareMenuEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(index);
                            if (selectedItem != null) {
                                String shareText = formatNowPlaying(selectedItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to,
                                            UiHelper.getName(this, selectedPosition));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                }
                case 6: { // track info
                    AudioItem selectedItem = null;
                    if (playlist != null) {
                        selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            gettingTrackInfoItem = selectedItem;
                            showDialog(3);
                        }
                    }
                    break;
                }
                // Download-and-play applies only to downloadable, non-live items; a bound cache
                // service is called directly, otherwise a DOWNLOAD intent with AUTOPLAY true
                // starts the cache service.
                case 11: { // download and play
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable()) {
                            StreamType itemPlayerType = audioItem.getStreamType();
                            if (!itemPlayerType.isLive()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.getPath(), false,
                                            true);
                                } else {
                                    Intent intent =
                                            new Intent("com.soltadex.fanskorean.AudioCache.action.DOWNLOAD",
                                                    null,
                                                    getApplicationContext(),
                                                    AudioCacheService.class);
                                    intent.putExtra("com.soltadex.fanskorean.extra.FROM_URI",
                                            audioItem.getPath());
                                    intent.putExtra("com.soltadex.fanskorean.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                }
                // Same as group 11, but playback is not started after the download.
                case 12: { // download
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable()) {
                            StreamType itemPlayerType = audioItem.getStreamType();
                            if (!itemPlayerType.isLive()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.getPath(), false,
                                            false);
                                } else {
                                    Intent intent =
                                            new Intent("com.soltadex.fanskorean.AudioCache.action.DOWNLOAD",
                                                    null,
                                                    getApplicationContext(),
                                                    AudioCacheService.class);
                                    intent.putExtra("com.soltadex.fanskorean.extra.FROM_URI",
                                            audioItem.getPath());
                                    intent.putExtra("com.soltadex.fanskorean.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                }
                case 13: { // cancel download
                    // Cancelling needs a bound cache service; there is no intent fallback.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getPath());
                        }
                    }
                    break;
                }
                // Groups 14 and 15 both play the selected track.
                case 14: {
                    playTrack(index);
                    break;
                }
                case 15: {
                    playTrack(index);
                    break;
                }
                // Pause applies only when the service plays this playlist and the chosen index is
                // its current track; any other row is ignored.
                case 16: { // pause the selected track
                    if (audioService != null && playlist != null) {
                        boolean isSelectedPlaying = false;
                        if (playlist.isSameAs(audioService.getPlaylist())) {
                            if (playlist.isCurrent(index)) {
                                isSelectedPlaying = true;
                            }
                        }
                        if (isSelectedPlaying) {
                            audioService.syncPlaylist();
                            audioService.setResumePlayback(false);
                            Intent intent = new Intent(audioService.getPauseAction(),
                                    null,
                                    this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                }
                case 17: { // stop the selected track
                    if (audioService != null && playlist != null) {
                        boolean isSelectedPlaying = false;
                        if (playlist.isSameAs(audioService.getPlaylist())) {
                            if (playlist.isCurrent(index)) {
                                isSelectedPlaying = true;
                            }
                        }
                        if (isSelectedPlaying) {
                            audioService.syncPlaylist();
                            audioService.setResumePlayback(false);
                            Intent intent = new Intent(audioService.getStopAction(),
                                    null,
                                    this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                }
                // Rewinds the selected track to 0 when it is the one playing; with a cache
                // service, the resume position stored under the item's key is set to 0 in either
                // case. The list is redrawn only if something changed.
                case 18: { // reset the resume position
                    if (audioService != null && playlist != null) {
                        boolean handledResume = false;
                        boolean isSelectedPlaying = false;
                        if (playlist.isSameAs(audioService.getPlaylist())) {
                            if (playlist.isCurrent(index)) {
                                isSelectedPlaying = true;
                            }
                        }
                        if (isSelectedPlaying) {
                            audioService.syncPlaylist();
                            audioService.setResumePlayback(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setResumePosition(playlist.getItemKey(index), 0);
                            }
                            handledResume = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setResumePosition(playlist.getItemKey(index), 0);
                            handledResume = true;
                        }
                        if (handledResume) {
                            BaseAdapter adapter =
                                    (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                // Deletes the cached copy through the bound cache service, or through a DELETE
                // intent when it is not bound.
                case 19: { // delete the downloaded file
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(audioItem.getPath());
                            } else {
                                Intent intent =
                                        new Intent("com.soltadex.fanskorean.AudioCache.action.DELETE",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                intent.putExtra("com.soltadex.fanskorean.extra.FROM_URI",
                                        audioItem.getPath());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                default: {
                    return super.onContextItemSelected(item);
                }
            }
            handled = true;
        } else {
            return super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds the screen, restores dialog and title state from savedInstanceState and picks the
     * playlist source. Binding to the player and registering receivers wait for onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        LinearLayout contentLayout;
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated controls keep the id from their own layout instead of taking
            // the stub's.
            viewStub.setInflatedId(View.NO_ID);
            final View musicControlsView = viewStub.inflate();
            if (musicControlsView == null) {
                viewStub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = musicControlsView.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        // Lengths 4 and 5 are expanded, e.g. #abc becomes #aabbcc; other lengths
                        // go to parseColor as they are, and a string it rejects leaves the view's
                        // default color.
                        String colorStr = "#bebebe";
                        String result = colorStr;
                        if (colorStr.charAt(0) == '#') {
                            StringBuilder sb = new StringBuilder();
                            switch (colorStr.length()) {
                                case 4:
                                case 5: {
                                    // Expand the short #rgb / #argb form by doubling each digit.
                                    sb.append('#');
                                    for (int i = 1; i < colorStr.length(); ++i) {
                                        sb.append(colorStr.charAt(i));
                                        sb.append(colorStr.charAt(i));
                                    }
                                    result = sb.toString();
                                    break;
                                }
                            }
                        }
                        trackTitleView.setTextColor(Color.parseColor(result));
                    } catch (IllegalArgumentException ia) {
                    }
                }
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }
        if (selectedPosition == -1) {
            selectedPosition = UiHelper.getDefaultPosition(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setupActionBar(actionBar, false, titleProvider.getTitle(this, "list"));
            UiHelper.styleActionBar(this, actionBar, selectedPosition);
        }
        boolean startTrackInfoLoad = false;
        final ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageUtil.setImage(backgroundImage, getResources(), R.drawable.audio116780_background_image);
        }
        // Restores the track info and title state written by onSaveInstanceState;
        // startTrackInfoLoad is true when the dialog was open or a load was in progress.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            startTrackInfoLoad = showingTrackInfo
                    || gettingTrackInfoItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        initialSyncPending = false;
        // When the manager service has not started, an expandable playlist is requested from it
        // and arrives later as a broadcast, while a fixed playlist is built from assets at once.
        // When the manager is already running, no load is requested here: the expandable flag is
        // recomputed only on a fresh start, and the spinner is shown if it is still expanding.
        if (!Audio116780_PlaylistManager.isStarted(this)) {
            playlistExpandable = Playlist.isExpandable(this);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A saved playlist up to one day old is reused unless track info is being restored.
                loadPlaylist(!showingTrackInfo && !startTrackInfoLoad ? DateUtils.DAY_IN_MILLIS : 0L);
            } else {
                playlist = new PlaylistBuilder(this)
                        .setAssetPath("Audio116780/playlist_572117_580972_116780")
                        .setContext(this)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwnerClassName(getClass().getName())
                        .build();
                updateListAdapter(listView);
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this);
                needRefreshAction = playlistExpandable;
            }
            if (Audio116780_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        ActivityHooks.onCreate(this, contentLayout);
        StartupTasks.run(this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Builds the context menu for a row; entries use the list position as id and one group id per
     * action, which onContextItemSelected decodes. For an index outside the playlist nothing
     * beyond the superclass entries is added, and the header falls back to a generic title when
     * the item is null.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        AudioItem item = null;
        if (playlist != null && playlist.isValidIndex(index)) {
            item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry appears only on devices with telephony, matching the refusal in
            // setAsSound.
            if (ringtoneMenuEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog ids: 0 is the about box, 2 the track info view, 3 the indeterminate progress shown
     * while info loads; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0: {
                dialog = AboutDialog.create(this);
                break;
            }
            case 2: {
                // The view is kept in a field so onPrepareDialog and onSaveInstanceState can reach
                // its rows.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
                        .setOnCancelListener(new TrackInfoCancelListener(this))
                        .create();
                break;
            }
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new TrackInfoLoadCancelListener(this));
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * Runs before each showing. For dialog 2 it fills the rows from the trackInfo fields, hiding
     * the heading, line and text of every empty field; for dialog 3 it starts the matching
     * metadata load for gettingTrackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView trackInfoTitleText = trackInfoView.findViewById(
                        R.id.title_text);
                if (trackInfoTitleText != null) {
                    // An empty title shows the no-title string instead of a blank row.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        trackInfoTitleText.setText(trackInfoTitle);
                    } else {
                        trackInfoTitleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View trackInfoArtistHeading = trackInfoView.findViewById(
                        R.id.artist_heading);
                View trackInfoArtistLine = trackInfoView.findViewById(
                        R.id.artist_line);
                TextView trackInfoArtistText = trackInfoView.findViewById(
                        R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (trackInfoArtistHeading != null) {
                        trackInfoArtistHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoArtistLine != null) {
                        trackInfoArtistLine.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoArtistText != null) {
                        trackInfoArtistText.setText(trackInfoArtist);
                        trackInfoArtistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackInfoArtistHeading != null) {
                        trackInfoArtistHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoArtistLine != null) {
                        trackInfoArtistLine.setVisibility(View.GONE);
                    }
                    if (trackInfoArtistText != null) {
                        trackInfoArtistText.setVisibility(View.GONE);
                    }
                }
                View trackInfoAlbumHeading = trackInfoView.findViewById(
                        R.id.album_heading);
                View trackInfoAlbumLine = trackInfoView.findViewById(
                        R.id.album_line);
                TextView trackInfoAlbumText = trackInfoView.findViewById(
                        R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (trackInfoAlbumHeading != null) {
                        trackInfoAlbumHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoAlbumLine != null) {
                        trackInfoAlbumLine.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoAlbumText != null) {
                        trackInfoAlbumText.setText(trackInfoAlbum);
                        trackInfoAlbumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackInfoAlbumHeading != null) {
                        trackInfoAlbumHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoAlbumLine != null) {
                        trackInfoAlbumLine.setVisibility(View.GONE);
                    }
                    if (trackInfoAlbumText != null) {
                        trackInfoAlbumText.setVisibility(View.GONE);
                    }
                }
                View trackInfoYearHeading = trackInfoView.findViewById(
                        R.id.year_heading);
                View trackInfoYearLine = trackInfoView.findViewById(
                        R.id.year_line);
                TextView trackInfoYearText = trackInfoView.findViewById(
                        R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (trackInfoYearHeading != null) {
                        trackInfoYearHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoYearLine != null) {
                        trackInfoYearLine.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoYearText != null) {
                        trackInfoYearText.setText(trackInfoYear);
                        trackInfoYearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackInfoYearHeading != null) {
                        trackInfoYearHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoYearLine != null) {
                        trackInfoYearLine.setVisibility(View.GONE);
                    }
                    if (trackInfoYearText != null) {
                        trackInfoYearText.setVisibility(View.GONE);
                    }
                }
                View trackInfoShoutcastHeading = trackInfoView.findViewById(
                        R.id.shoutcast_heading);
                View trackInfoShoutcastLine = trackInfoView.findViewById(
                        R.id.shoutcast_line);
                TextView trackInfoShoutcastText = trackInfoView.findViewById(
                        R.id.shoutcast_text);
                if (trackInfoShoutcast != null
                        && trackInfoShoutcast.length() > 0) {
                    if (trackInfoShoutcastHeading != null) {
                        trackInfoShoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoShoutcastLine != null) {
                        trackInfoShoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoShoutcastText != null) {
                        trackInfoShoutcastText.setText(trackInfoShoutcast);
                        trackInfoShoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackInfoShoutcastHeading != null) {
                        trackInfoShoutcastHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoShoutcastLine != null) {
                        trackInfoShoutcastLine.setVisibility(View.GONE);
                    }
                    if (trackInfoShoutcastText != null) {
                        trackInfoShoutcastText.setVisibility(View.GONE);
                    }
                }
                View trackInfoDescriptionHeading = trackInfoView.findViewById(
                        R.id.description_heading);
                View trackInfoDescriptionLine = trackInfoView.findViewById(
                        R.id.description_line);
                TextView trackInfoDescriptionText = trackInfoView.findViewById(
                        R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (trackInfoDescriptionHeading != null) {
                        trackInfoDescriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoDescriptionLine != null) {
                        trackInfoDescriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoDescriptionText != null) {
                        trackInfoDescriptionText.setText(trackInfoDescription);
                        trackInfoDescriptionText.setVisibility(View.VISIBLE);
                        // The scroll restore is posted so it runs after the new text has been laid
                        // out.
                        final ScrollView sv = trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            sv.post(new ScrollRestoreRunnable(this, sv));
                        }
                    }
                } else {
                    if (trackInfoDescriptionHeading != null) {
                        trackInfoDescriptionHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoDescriptionLine != null) {
                        trackInfoDescriptionLine.setVisibility(View.GONE);
                    }
                    if (trackInfoDescriptionText != null) {
                        trackInfoDescriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            final AudioItem item = gettingTrackInfoItem;
            if (item != null) {
                // Live streams fetch stream metadata by path unless the path equals lastBad7Html,
                // in which case empty metadata is shown at once.
                if (item.getStreamType().isLive()) {
                    if (isDifferentHtml(item.getPath())) {
                        gettingTrackInfoItem = item;
                        StreamMetadataCallback loaderCallback = new StreamMetadataCallback(this, item);
                        StreamMetadataTask streamTask = new StreamMetadataTask(loaderCallback);
                        trackInfoTask = streamTask;
                        streamTask.execute(new String[]{item.getPath()});
                    } else {
                        showTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    gettingTrackInfoItem = item;
                    FileMetadataCallback loaderCallback = new FileMetadataCallback(this, item);
                    // Assets are opened as a file descriptor under the playlist folder; example:
                    // folder "f" and path "a.mp3" open "f/a.mp3", while a null or empty folder
                    // opens "a.mp3".
                    if (item.isAsset()) {
                        AssetMetadataTask assetTask = new AssetMetadataTask(loaderCallback);
                        trackInfoTask = assetTask;
                        try {
                            String itemFileName = item.getPath();
                            String folderName = playlist.getFolder();
                            String trackFileName = folderName != null && !"".equals(folderName)
                                    ? folderName + "/" + itemFileName
                                    : itemFileName;
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(trackFileName)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoErrorRunnable(this, item));
                            }
                        }
                    } else {
                        // Any other item is read by its path with the file metadata task.
                        FileMetadataTask fileTask = new FileMetadataTask(loaderCallback);
                        trackInfoTask = fileTask;
                        fileTask.execute(new String[]{item.getPath()});
                    }
                }
            } else if (handler != null) {
                // With no item to load, a runnable reporting missing info is posted.
                handler.post(new NoTrackInfoRunnable(this));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share provider receives the intent built now, so its text reflects the track at menu
        // creation. The refresh item is kept only when needRefreshAction is set, and a spinner
        // requested earlier is applied once the item exists.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels any metadata load with interruption, drops the service reference and releases
        // the background drawables.
        ActivityHooks.onDestroy(this);
        super.onDestroy();

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfoItem = null;
        this.audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // List rows map to playlist indexes through listOffset; a negative result is ignored.
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here return true; the shuffle entries leave handled false, so they are
        // also offered to UiHelper.handleMenuItem and the superclass, and the repeat entries count
        // as handled only when a playlist exists.
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved before the playlist is rebuilt, so
                // updateListAdapter can restore it afterwards.
                savePosition();
                expandPlaylist();
                handled = true;
                break;
            }
            case R.id.share: {
                startActivity(createShareIntent());
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                setPlaylistMode(PlaylistMode.SHUFFLE,
                        null);
                break;
            }
            case R.id.shuffle_mode_off: {
                setPlaylistMode(PlaylistMode.SEQUENTIAL,
                        null);
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.goto_current_track: {
                // This entry always reports that there is no current track.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
        }
        if (!handled) {
            if (UiHelper.handleMenuItem(this, item)) {
                handled = true;
            } else if (super.onOptionsItemSelected(item)) {
                handled = true;
            }
        }
        return handled;
    }

    @Override
    protected void onPause() {
        // Saves the scroll position each time the screen is paused and clears retainingConfig.
        ActivityHooks.onPause(this);

        super.onPause();

        savePosition();
        retainingConfig = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entries matching the persisted shuffle and repeat modes so the menu
        // reflects them.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null) {
                MenuItem item = shuffleMenu.findItem(
                        (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                                ? R.id.shuffle_mode_off
                                : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int id = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                }
                MenuItem item = repeatMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        // Coming back after a stop, an expandable playlist is refreshed from the manager's status:
        // EXPANDED re-expands it, SAVED reloads the file with a one-day age limit, and other
        // statuses request nothing.
        super.onRestart();
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Audio116780_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The list state is only stored here; onResume applies it.
        super.onRestoreInstanceState(savedInstanceState);

        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change in progress; onPause clears the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the keys that onCreate and onRestoreInstanceState read back. The description
        // scroll offset is captured only while the track info dialog is shown; otherwise the key
        // is absent and onCreate reads 0.
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (gettingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }

        outState.putString("LastBad7Html", lastBad7Html);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressPending);

        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        // Binds to the player when no bind is connected or pending, registers the player, ringtone
        // and playlist manager receivers once each, then refreshes the seek bar; onStop undoes
        // each step.
        super.onStart();

        ActivityHooks.onStart(this);

        UiHelper.refreshActionBar(getSupportActionBar(), selectedPosition);
        // The player type preference is reread on every start.
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceConnected && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.soltadex.fanskorean.audio.action.START",
                    null,
                    this,
                    AudioService.class);

            intent.putExtra("com.soltadex.fanskorean.extra.PLAYER_TYPE", 0);

            bindService(intent, playerConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.soltadex.fanskorean.broadcast.STATE_CHANGED");
            filter.addAction("com.soltadex.fanskorean.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.soltadex.fanskorean.broadcast.POSITION_CHANGED");
            filter.addAction("com.soltadex.fanskorean.broadcast.TRACK_CHANGED");
            filter.addAction("com.soltadex.fanskorean.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.soltadex.fanskorean.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.soltadex.fanskorean.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerFilter =
                    new IntentFilter("com.soltadex.fanskorean.Audio116780.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("com.soltadex.fanskorean.Audio116780.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.soltadex.fanskorean.Audio116780.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.soltadex.fanskorean.Audio116780.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.soltadex.fanskorean.Audio116780.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistManagerFilter);
            }
        }
        // Until the connection supplies the service, this leaves the seek bar disabled.
        updateSeekBar();
    }

    /**
     * The playlist is saved only when expandable and the manager is idle. Unbinding happens if a
     * bind is connected or pending. Receivers and cached views are dropped, so onStart and
     * updateSeekBar fetch them again.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Audio116780_PlaylistManager.isBusy(this)) {
            savePlaylist();
        }

        if (prepareTask != null) {
            prepareTask.cancel(true);
            prepareTask = null;
        }

        // A bind still pending is unbound too, since bindService registered the connection before
        // it connected.
        if (serviceConnected || bindRequested) {
            unbindService(playerConnection);
            serviceConnected = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
