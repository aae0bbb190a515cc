package com.soltadex.fanskorean;

// SKELETON
public class TrackInfoErrorRunnable implements Runnable {
    public TrackInfoErrorRunnable(Audio116780 activity, AudioItem item) { }
    @Override public void run() { }
}
