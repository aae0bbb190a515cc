/*
 * Links the activity's play controls to the player service: on connect it stores the service,
 * syncs the playlist and refreshes the seek bar; on disconnect it clears the service and redraws
 * the controls.
 */
package com.soltadex.fanskorean;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Hands the bound AudioService to Audio116780 and brings the screen up to date with what the
 * service plays; a disconnect takes the service away again.
 */
public class PlayerServiceConnection implements ServiceConnection {
    private final Audio116780 activity;

    public PlayerServiceConnection(Audio116780 activity) {
        this.activity = activity;
    }

    /**
     * The activity's playlist goes to the service as a loaded playlist does, keeping the
     * service's current track selected. A paused track makes the time label blink.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast assumes AudioService returns a ServiceBinder from onBind.
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceConnected = true;
        // Called after audioService and serviceConnected are set, since the sync sends the
        // playlist to that service.
        activity.syncServicePlaylist(activity.playlist);
        activity.updateSeekBar();
        if (activity.isPlaylistActive() && activity.audioService.getState() == PlayerState.Paused) {
            activity.startTimeBlink();
        }
    }

    /**
     * serviceConnected stays set: the binding itself remains until onStop unbinds it, and a
     * restarted service connects again.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared first so updateSeekBar and updatePlayPauseButtons see no service.
        activity.audioService = null;
        activity.updateSeekBar();
        activity.updatePlayPauseButtons(false);
    }
}
