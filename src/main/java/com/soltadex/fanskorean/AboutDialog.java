package com.soltadex.fanskorean;

import android.app.Activity;
import android.app.Dialog;

// SKELETON
public class AboutDialog {
    public static Dialog create(Activity a) { return null; }
}
