/*
 * Holds only a static hook that takes the activity and leaves it untouched.
 */
package com.soltadex.fanskorean;

import android.app.Activity;

/**
 * Work to run once the screen is created. The app has none, so run does nothing.
 */
public class StartupTasks {

    public static void run(Activity activity) {
    }
}
