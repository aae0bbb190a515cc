/*
 * Runnable for the case where no track was found to read: drops the progress dialog and shows a
 * long toast with the error text.
 */
package com.soltadex.fanskorean;

import android.widget.Toast;

/**
 * Closes the progress dialog (id 3) when there was no item to read, and tells the user.
 */
public class NoTrackInfoRunnable implements Runnable {
    private final Audio116780 activity;

    public NoTrackInfoRunnable(Audio116780 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    }
}
