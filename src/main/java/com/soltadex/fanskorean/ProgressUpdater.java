package com.soltadex.fanskorean;

// SKELETON
public class ProgressUpdater implements Runnable {
    public ProgressUpdater(Audio116780 activity) { }
    @Override public void run() { }
}
