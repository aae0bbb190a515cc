package com.soltadex.fanskorean;

import android.app.Activity;
import android.widget.LinearLayout;

// SKELETON
public class ActivityHooks {
    public static void onCreate(Activity a, LinearLayout l) { }
    public static void onStart(Activity a) { }
    public static void onResume(Activity a) { }
    public static void onPause(Activity a) { }
    public static void onStop(Activity a) { }
    public static void onDestroy(Activity a) { }
    public static void onBackPressed(Activity a) { }
    public static void onRestart() { }
}
