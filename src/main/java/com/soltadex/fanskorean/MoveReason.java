/*
 * Passed to Playlist.moveNext; only a non-MANUAL reason keeps a ONE_TRACK repeat.
 */
package com.soltadex.fanskorean;

/**
 * Why a playlist moves on: a user's tap, or the end of the current track.
 */
public enum MoveReason {
    MANUAL, TRACK_ENDED
}
