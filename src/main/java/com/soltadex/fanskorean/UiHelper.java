/*
 * Static helpers for the one screen. setupActionBar sets the up arrow and title. styleActionBar
 * and refreshActionBar both paint the fixed colour. handleMenuItem claims only the about item. The
 * position arguments are accepted everywhere but change nothing, so any position gives the same
 * name and colour.
 */
package com.soltadex.fanskorean;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar and menu helpers for the screen. The app has one screen, so a position picks only
 * its name and its action bar colour, which are the same for every position.
 */
public class UiHelper {
    /**
     * ARGB value with a full alpha byte, so the bar is opaque.
     */
    private static final int ACTION_BAR_COLOR = 0xff2a3f5f;

    public static int getDefaultPosition(Context context) {
        // Always 0, matching the single screen.
        return 0;
    }

    public static void setupActionBar(ActionBar actionBar, boolean homeAsUp, String title) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        actionBar.setTitle(title);
    }

    public static void styleActionBar(Activity activity, ActionBar actionBar, int position) {
        refreshActionBar(actionBar, position);
    }

    /**
     * Applies the colour for the position again, when the screen comes back to the front.
     */
    public static void refreshActionBar(ActionBar actionBar, int position) {
        // A new ColorDrawable is made on each call rather than shared between bars.
        actionBar.setBackgroundDrawable(new ColorDrawable(ACTION_BAR_COLOR));
    }

    /**
     * The about item shows dialog 0; any other item is left to the caller.
     */
    public static boolean handleMenuItem(Activity activity, MenuItem item) {
        if (item.getItemId() == R.id.about) {
            activity.showDialog(0);
            // True marks the item as consumed so the caller stops handling it.
            return true;
        }
        return false;
    }

    public static String getName(Context context, int position) {
        // The position is ignored; every position gives the app name.
        return context.getString(R.string.app_name);
    }
}
