package com.soltadex.fanskorean;

// SKELETON
public class NoTrackInfoRunnable implements Runnable {
    public NoTrackInfoRunnable(Audio116780 activity) { }
    @Override public void run() { }
}
