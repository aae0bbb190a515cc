package com.soltadex.fanskorean;

import android.app.Activity;

// SKELETON
public class StartupTasks {
    public static void run(Activity a) { }
}
