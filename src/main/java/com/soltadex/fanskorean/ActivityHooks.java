/*
 * Groups lifecycle hooks as static methods with empty bodies, so calling any of them at any step
 * of an activity's life changes nothing.
 */
package com.soltadex.fanskorean;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in: the place where an ad or analytics service would attach to the activity's lifecycle
 * (and put a banner into the content layout). No such service is part of this app, so every hook
 * does nothing.
 */
public class ActivityHooks {

    /**
     * contentLayout is received but never touched, so nothing is added to the layout.
     */
    public static void onCreate(Activity activity, LinearLayout contentLayout) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onBackPressed(Activity activity) {
    }

    /**
     * Unlike the other hooks, this one takes no activity.
     */
    public static void onRestart() {
    }
}
