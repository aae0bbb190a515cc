/*
 * Four playback states; Playlist keeps one and PlaylistAdapter marks the current row from it.
 */
package com.soltadex.fanskorean;

/**
 * Playback state of AudioService; its name() travels in the STATE extra.
 */
public enum PlayerState {
    Preparing, Playing, Paused, Stopped
}
