/*
 * Applies playlist manager broadcasts to Audio116780: a loaded or expanded playlist replaces the
 * activity's list, takes the persisted repeat and shuffle modes, is matched to the service's
 * current track and shown, a failed load falls back to expanding from assets, and an expansion
 * error stops the refresh spinner. The playlist itself is read from the manager's static getter,
 * not from the intent.
 */
package com.soltadex.fanskorean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio116780 activity;

    public PlaylistManagerReceiver(Audio116780 context) {
        super();
        activity = context;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        boolean pushToService = true;
        String action = intent.getAction();
        if ("com.soltadex.fanskorean.Audio116780.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // pushToService stays true only when a service exists and it either has no playlist
            // or holds one matching the activity's current list, so the push below never runs
            // without a service.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
                pushToService = false;
            }
            // Modes are read from preferences first, so the persisted choices override whatever
            // the loaded playlist carried.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Audio116780_PlaylistManager.getPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(
                        activity.getListView());
                activity.updateModeIndicators();

                // The loaded list is written back right away through a SAVE request.
                activity.savePlaylist();
                if (pushToService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                activity.updateSeekBar();
                // A paused service playing this list restarts the time blinking on the current
                // views.
                if (activity.audioService != null &&
                        activity.isPlaylistActive() &&
                        activity.audioService.getState() == PlayerState.Paused) {
                    activity.startTimeBlink();
                }
            }
        } else if ("com.soltadex.fanskorean.Audio116780.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When loading fails, the playlist is rebuilt from assets and expanded.
            activity.expandPlaylist();
        } else if ("com.soltadex.fanskorean.Audio116780.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same push rule as for PLAYLIST_LOADED, but the expanded list is not saved here,
            // since the EXPAND request already asked the manager to save after expanding.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
                pushToService = false;
            }
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Audio116780_PlaylistManager.getPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(
                        activity.getListView());
                activity.updateModeIndicators();
                if (pushToService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
            }
            // The spinner is hidden even when the manager had no playlist to hand over.
            activity.hideRefreshProgress();
        } else if (!"com.soltadex.fanskorean.Audio116780.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.soltadex.fanskorean.Audio116780.PlaylistManager.broadcast.ERROR".equals(action)) {
            // PLAYLIST_SAVED fails the first test, so only ERROR arrives here; of its statuses
            // only ERROR_EXPANDING hides the spinner.
            final String status =
                    intent.getStringExtra("com.soltadex.fanskorean.PlaylistManager.extra.STATUS");
            if (status != null) {
                switch (PlaylistStatus.valueOf(status)) {
                    case ERROR_EXPANDING: {
                        activity.hideRefreshProgress();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
