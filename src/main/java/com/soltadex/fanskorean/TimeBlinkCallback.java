package com.soltadex.fanskorean;

// SKELETON
public class TimeBlinkCallback implements Runnable {
    public TimeBlinkCallback(Audio116780 activity) { }
    @Override public void run() { }
}
