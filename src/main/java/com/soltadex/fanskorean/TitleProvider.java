package com.soltadex.fanskorean;

import android.content.Context;

// SKELETON
public class TitleProvider {
    public String getTitle(Context c, String s) { return c.getString(R.string.app_name); }
}
