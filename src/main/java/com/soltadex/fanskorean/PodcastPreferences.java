/*
 * Reads the player type from the default shared preferences.
 */
package com.soltadex.fanskorean;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Playback settings kept in the default shared preferences.
 */
public class PodcastPreferences {

    /**
     * The stream type name stored under PLAYER_TYPE, STREAM when none is stored.
     */
    public static StreamType getPlayerType(Context context) {
        // A stored name that is no StreamType constant makes valueOf throw
        // IllegalArgumentException.
        return StreamType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("PLAYER_TYPE", StreamType.STREAM.name()));
    }
}
