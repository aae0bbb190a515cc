/*
 * Three repeat options read by Playlist.moveNext and its wrap rule.
 */
package com.soltadex.fanskorean;

/**
 * What happens at the end of a track or of the list; its name() is stored under REPEAT_MODE.
 */
public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
