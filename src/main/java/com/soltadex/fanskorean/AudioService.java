/*
 * Owns at most one MediaPlayer at a time and a state that moves from Stopped to Preparing, then to
 * Playing or Paused. Start intents with the five actions drive play, pause, stop and moves through
 * the held playlist. Every track start goes through playCurrentTrack, which discards the old
 * player, builds a new one and prepares it asynchronously so that onPrepared starts playback.
 * onCompletion asks the playlist for the next track, and onError stops with a message. Each state
 * change is copied into the playlist and broadcast, so bound clients and receivers follow the same
 * state.
 */
package com.soltadex.fanskorean;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.io.IOException;

/**
 * Plays the tracks of the playlist it is given with a MediaPlayer: bundled tracks from the
 * playlist's asset folder, other tracks by file path or URL. It takes play, pause, stop, previous
 * and next intents, moves on through the playlist when a track ends, and broadcasts its state,
 * now-playing text, track changes, seek positions and errors. Clients bind to it for the calls
 * below.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Null before the first track and after any stop. A new instance is built for every track.
     */
    MediaPlayer player;
    private Playlist playlist;
    private AudioItem currentItem;
    /**
     * Duration, position and seeking are allowed only in Playing or Paused, once the player has
     * been prepared.
     */
    private PlayerState state = PlayerState.Stopped;
    /**
     * Set by a pause, so that a play of the same track continues where it paused instead of
     * starting over.
     */
    private boolean resumePlayback;

    /**
     * These are the intent actions that onStartCommand compares against.
     */
    public String getPlayAction() {
        return "com.soltadex.fanskorean.audio.action.PLAY";
    }

    public String getPauseAction() {
        return "com.soltadex.fanskorean.audio.action.PAUSE";
    }

    public String getStopAction() {
        return "com.soltadex.fanskorean.audio.action.STOP";
    }

    public String getPreviousAction() {
        return "com.soltadex.fanskorean.audio.action.PREVIOUS";
    }

    public String getNextAction() {
        return "com.soltadex.fanskorean.audio.action.NEXT";
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Copies the player state into the held playlist, so its rows show what is playing.
     */
    public void syncPlaylist() {
        if (playlist != null) {
            playlist.setPlayerState(state);
        }
    }

    public boolean isAutoPlay() {
        // Both preferences are read on every call and default to false when never set.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("AUTO_PLAY", false);
    }

    public boolean isAutoPlayNewPlaylist() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("AUTO_PLAY_NEW_PLAYLIST", false);
    }

    /**
     * The modes live in the held playlist; without one, repeat is OFF and the order SEQUENTIAL.
     */
    public void setRepeatMode(RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    public RepeatMode getRepeatMode() {
        return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    public PlaylistMode getPlaylistMode() {
        return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    public void setResumePlayback(boolean resume) {
        resumePlayback = resume;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public boolean hasCurrentTrack() {
        return currentItem != null;
    }

    /**
     * The current track's title, or the no_track text when nothing is current.
     */
    public String getNowPlayingText() {
        return currentItem != null ? currentItem.getTitle() : getString(R.string.no_track);
    }

    public PlayerState getState() {
        return state;
    }

    /**
     * Duration and position are known only once the track is prepared; otherwise they are -1.
     */
    public int getDuration() {
        // Preparing counts as not prepared, so between a track change and onPrepared both methods
        // return -1.
        return isPrepared() ? player.getDuration() : -1;
    }

    public int getPosition() {
        return isPrepared() ? player.getCurrentPosition() : -1;
    }

    public boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    public void seekTo(int position) {
        if (isPrepared()) {
            player.seekTo(position);
            // The broadcast carries the requested position, not one read back from the player.
            broadcast(new Intent("com.soltadex.fanskorean.broadcast.POSITION_CHANGED")
                    .putExtra("com.soltadex.fanskorean.extra.SEEK_POSITION", position));
        }
    }

    private boolean isPrepared() {
        return state == PlayerState.Playing || state == PlayerState.Paused;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent whose action matches none of the five does nothing.
        if (intent != null) {
            String action = intent.getAction();
            if (getPlayAction().equals(action)) {
                // A missing TRACK_INDEX gives -1, which play treats as an index out of range.
                play(intent.getIntExtra("com.soltadex.fanskorean.extra.TRACK_INDEX", -1));
            } else if (getPauseAction().equals(action)) {
                pause();
            } else if (getStopAction().equals(action)) {
                stop();
            } else if (getPreviousAction().equals(action)) {
                if (playlist != null) {
                    // Previous always restarts playback at whatever track movePrevious leaves
                    // current, while Next plays only when moveNext reports a track.
                    playlist.movePrevious();
                    playCurrentTrack();
                }
            } else if (getNextAction().equals(action)) {
                if (playlist != null && playlist.moveNext(MoveReason.MANUAL)) {
                    playCurrentTrack();
                }
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    /**
     * A paused track that is played again resumes when resumePlayback is still set. Any other
     * index starts that track; an index out of range starts the first track of the playing order.
     */
    private void play(int index) {
        if (playlist != null) {
            // For example, pausing track 2 and then playing index 2 resumes. Playing index 3, or
            // playing without an index, starts a track from its beginning.
            if (state == PlayerState.Paused && resumePlayback && index == playlist.getCurrentIndex()) {
                player.start();
                setState(PlayerState.Playing);
            } else {
                playlist.setCurrentIndex(index);
                // When the index names no item, moveNext(MANUAL) picks a track. If it finds none,
                // nothing plays and the state is unchanged.
                if (playlist.getCurrentItem() != null || playlist.moveNext(MoveReason.MANUAL)) {
                    playCurrentTrack();
                }
            }
        }
    }

    private void pause() {
        // A pause in any other state, including Preparing, is ignored.
        if (state == PlayerState.Playing) {
            player.pause();
            resumePlayback = true;
            setState(PlayerState.Paused);
        }
    }

    private void stop() {
        // The player is released first. The now-playing broadcast comes after currentItem is
        // cleared, so it carries the no_track text.
        releasePlayer();
        currentItem = null;
        setState(PlayerState.Stopped);
        broadcastNowPlayingText();
    }

    /**
     * Opens the playlist's current track and prepares it; onPrepared starts it. Bundled tracks
     * open through an AssetFileDescriptor at folder + "/" + path, any other track by its path or
     * URL.
     */
    private void playCurrentTrack() {
        // Releasing first means only one player exists at a time.
        releasePlayer();
        currentItem = playlist.getCurrentItem();
        // Cleared because a new track starts from its beginning; only a later pause sets it again.
        resumePlayback = false;
        setState(PlayerState.Preparing);
        // Clients learn the new title and track before preparing finishes, which can take a while
        // for a URL.
        broadcastNowPlayingText();
        broadcast(new Intent("com.soltadex.fanskorean.broadcast.TRACK_CHANGED"));
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (currentItem.isAsset()) {
                // A bundled track is read out of the assets through a descriptor with an offset
                // and a length. openFd throws an IOException for a missing asset, which ends in
                // stopWithError.
                AssetFileDescriptor descriptor = getAssets().openFd(currentItem.getAssetPath(playlist.getFolder()));
                player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                        descriptor.getLength());
                descriptor.close();
            } else {
                player.setDataSource(currentItem.getPath());
            }
            // prepareAsync returns at once, and onPrepared or onError is called later.
            player.prepareAsync();
        } catch (IOException e) {
            stopWithError();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Once a track has been opened, this is the only place where it starts to play.
        player.start();
        setState(PlayerState.Playing);
    }

    /**
     * The playlist decides the next track from its order, repeat mode and shuffle; with none
     * left, playback stops.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (playlist != null && playlist.moveNext(MoveReason.TRACK_ENDED)) {
            playCurrentTrack();
        } else {
            stop();
        }
    }

    /**
     * Returns true, so the player does not also report the failed track as completed.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        stopWithError();
        return true;
    }

    /**
     * The error goes out after the stop, so the error message is the title left on screen.
     */
    private void stopWithError() {
        // The message is built before stop() because stop sets currentItem to null.
        String message = getString(R.string.unable_to_play, currentItem.getTitle());
        stop();
        broadcast(new Intent("com.soltadex.fanskorean.broadcast.ERROR")
                .putExtra("com.soltadex.fanskorean.extra.ERROR_MESSAGE", message));
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(PlayerState state) {
        // The state is stored and copied into the playlist before the broadcast, so a receiver
        // that reads the service or the playlist sees the new state.
        this.state = state;
        syncPlaylist();
        broadcast(new Intent("com.soltadex.fanskorean.broadcast.STATE_CHANGED")
                .putExtra("com.soltadex.fanskorean.extra.STATE", state.name()));
    }

    private void broadcastNowPlayingText() {
        broadcast(new Intent("com.soltadex.fanskorean.broadcast.NOW_PLAYING_TEXT_CHANGED")
                .putExtra("com.soltadex.fanskorean.extra.NOW_PLAYING_TEXT", getNowPlayingText()));
    }

    private void broadcast(Intent intent) {
        // Every broadcast sent here carries the default category and no package restriction.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }
}
