/*
 * Wraps a callback in a self-reposting Runnable on one Handler. Each run calls the callback, then
 * schedules itself again only while running is true. running, interval and task are
 * package-visible fields the activity drives directly.
 */
package com.soltadex.fanskorean;

import android.os.Handler;

/**
 * Runs a blink callback every interval milliseconds while running. The activity starts it by
 * posting task and stops it by removing task and clearing running.
 */
public class ViewBlinker {
    /**
     * Created with the constructing thread's Looper, so the blinker must be built on a thread that
     * has one, such as the main thread.
     */
    final Handler handler = new Handler();
    final Runnable task;
    boolean running;
    /**
     * Read on every repost, so a change takes effect from the next blink.
     */
    long interval = 500L;

    public ViewBlinker(final Runnable callback) {
        task = new Runnable() {
            @Override
            public void run() {
                callback.run();
                // running is checked after the callback, so clearing it lets the current run
                // finish but stops the chain; removing task also drops a repost already queued.
                if (running) {
                    handler.postDelayed(this, interval);
                }
            }
        };
    }
}
