package com.soltadex.fanskorean;

// SKELETON
public class ScrollRestoreRunnable implements Runnable {
    public ScrollRestoreRunnable(Audio116780 a, android.widget.ScrollView sv) { }
    @Override public void run() { }
}
