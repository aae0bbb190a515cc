/*
 * The failure path of loading track info, the counterpart of ShowTrackInfoRunnable: it removes the
 * progress dialog instead of opening the info dialog.
 */
package com.soltadex.fanskorean;

import android.widget.Toast;

/**
 * Closes the progress dialog (id 3) and tells the user the track could not be read.
 */
public class TrackInfoErrorRunnable implements Runnable {
    private final Audio116780 activity;
    private final AudioItem item;

    public TrackInfoErrorRunnable(Audio116780 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        // The unable_to_read_track_info string takes the item's title as its format argument.
        Toast.makeText(activity, activity.getString(R.string.unable_to_read_track_info, item.getTitle()),
                Toast.LENGTH_LONG).show();
    }
}
