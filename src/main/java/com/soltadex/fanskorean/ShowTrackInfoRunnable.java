package com.soltadex.fanskorean;

// SKELETON
public class ShowTrackInfoRunnable implements Runnable {
    public ShowTrackInfoRunnable(Audio116780 a, AudioItem i, StreamMetadata m) { }
    @Override public void run() { }
}
