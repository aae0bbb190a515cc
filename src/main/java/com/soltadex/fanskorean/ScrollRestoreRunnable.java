/*
 * Runnable that applies the activity's saved vertical scroll to a ScrollView; it reads
 * trackInfoScrollY when run, not when created, and keeps x at 0.
 */
package com.soltadex.fanskorean;

import android.widget.ScrollView;

/**
 * Scrolls the info dialog to the activity's trackInfoScrollY.
 */
public class ScrollRestoreRunnable implements Runnable {
    private final Audio116780 activity;
    private final ScrollView scrollView;

    public ScrollRestoreRunnable(Audio116780 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
