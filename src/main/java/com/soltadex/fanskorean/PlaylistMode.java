/*
 * Two play orders; Playlist.playOrder uses the shuffled index list for SHUFFLE.
 */
package com.soltadex.fanskorean;

/**
 * Order in which a playlist is played; its name() is stored under PLAYLIST_MODE.
 */
public enum PlaylistMode {
    SEQUENTIAL, SHUFFLE
}
