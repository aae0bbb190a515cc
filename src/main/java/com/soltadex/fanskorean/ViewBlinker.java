package com.soltadex.fanskorean;

import android.os.Handler;

// SKELETON
public class ViewBlinker {
    final Handler handler = new Handler();
    final Runnable task;
    boolean running;
    long interval = 500L;
    public ViewBlinker(Runnable callback) { task = callback; }
}
