package com.soltadex.fanskorean;

import android.content.Context;

// SKELETON
public class PodcastPreferences {
    public static StreamType getPlayerType(Context context) { return StreamType.FILE; }
}
