package com.soltadex.fanskorean;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

// SKELETON
public class UiHelper {
    public static int getDefaultPosition(Context c) { return 0; }
    public static void setupActionBar(ActionBar a, boolean b, String title) { a.setTitle(title); }
    public static void styleActionBar(Activity act, ActionBar a, int p) { }
    public static void refreshActionBar(ActionBar a, int p) { }
    public static boolean handleMenuItem(Activity act, MenuItem i) { return false; }
    public static String getName(Context c, int p) { return c.getString(R.string.app_name); }
}
