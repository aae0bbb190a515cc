/*
 * screenName is ignored; every name yields the app_name string resource.
 */
package com.soltadex.fanskorean;

import android.content.Context;

/**
 * Gives the action bar title of a screen by its name. The app's one screen, "list", is titled
 * with the app name.
 */
public class TitleProvider {

    public String getTitle(Context context, String screenName) {
        return context.getString(R.string.app_name);
    }
}
