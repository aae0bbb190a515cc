/*
 * Applies player service broadcasts to the Audio116780 screen, ignoring all of them unless
 * isPlaylistActive shows the service is playing the list on screen. STATE_CHANGED sets the title,
 * buttons, seek bar and time blinking for the new state and then redraws the list;
 * POSITION_CHANGED moves the seek bar, NOW_PLAYING_TEXT_CHANGED replaces the title, and ERROR
 * shows its message as the title. Registered in onStart without a handler, it runs on the main
 * thread, so it can touch the activity's views directly.
 */
package com.soltadex.fanskorean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class AudioServiceReceiver extends BroadcastReceiver {

    final Audio116780 activity;

    public AudioServiceReceiver(Audio116780 context) {
        super();
        activity = context;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (activity.isPlaylistActive()) {
            if ("com.soltadex.fanskorean.broadcast.STATE_CHANGED".equals(action)) {
                final String state =
                        intent.getStringExtra("com.soltadex.fanskorean.extra.STATE");

                // The state extra holds a PlayerState name; states without a case only redraw the
                // list.
                switch (PlayerState.valueOf(state)) {
                    // Preparing resets progress to 0:00 and already shows the pause button.
                    case Preparing: {
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeCurrent("0:00");
                        break;
                    }
                    // Stopped blanks the title unless it is the no_track placeholder, which stays
                    // visible.
                    case Stopped: {
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.stopTimeBlink();
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        break;
                    }
                    // Paused blinks the current time until a later state stops it.
                    case Paused: {
                        activity.updatePlayPauseButtons(false);
                        activity.startTimeBlink();
                        break;
                    }
                    default:
                        break;
                }
                final BaseAdapter adapter =
                        (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.soltadex.fanskorean.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are dropped while onStop has cleared the seek bar.
                if (activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.soltadex.fanskorean.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setTimeCurrent(TimeFormat.format(seekPosition));
                }
            } else if ("com.soltadex.fanskorean.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String statusText = intent.getStringExtra("com.soltadex.fanskorean.extra.NOW_PLAYING_TEXT");
                // An empty text becomes the no_track placeholder; a real text arriving while the
                // player is stopped is blanked when a title other than the placeholder is shown,
                // matching the Stopped case above.
                if (statusText == null || statusText.length() == 0) {
                    statusText = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null) {
                        final PlayerState playerState = activity.audioService.getState();
                        if (playerState == PlayerState.Stopped && activity.statusText != null) {
                            if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                                statusText = "";
                            }
                        }
                    }
                }
                activity.setTrackTitle(statusText);
            } else if (!"com.soltadex.fanskorean.broadcast.TRACK_CHANGED".equals(action)
                    && "com.soltadex.fanskorean.broadcast.ERROR".equals(action)) {
                final String text =
                        intent.getStringExtra("com.soltadex.fanskorean.extra.ERROR_MESSAGE");
                if (text != null) {
                    activity.setTrackTitle(text);
                }
            }
        }
    }

}
