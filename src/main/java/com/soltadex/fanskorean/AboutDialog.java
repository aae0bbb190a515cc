/*
 * Builds an alert with only an OK button, whose message fills the about_text format with the app
 * name and the installed version name.
 */
package com.soltadex.fanskorean;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;

/**
 * The about dialog (dialog 0): the app name and its version.
 */
public class AboutDialog {

    public static Dialog create(Activity activity) {
        // If the package lookup below fails, this initial value is what the dialog shows as the
        // version.
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is only printed, and the dialog is still built.
            e.printStackTrace();
        }
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.about)
                .setMessage(activity.getString(R.string.about_text, activity.getString(R.string.app_name), version))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
