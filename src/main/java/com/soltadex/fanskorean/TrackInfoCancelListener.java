/*
 * Resets the activity's info-dialog state when the dialog is cancelled. It mirrors
 * TrackInfoOkListener, so both exits leave the same two fields.
 */
package com.soltadex.fanskorean;

import android.content.DialogInterface;

/**
 * Cancelling the info dialog: the dialog is no longer showing, and the next one starts at the top.
 */
public class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    private final Audio116780 activity;

    public TrackInfoCancelListener(Audio116780 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
        // A zero scroll position means the next info dialog opens scrolled to the top.
        activity.trackInfoScrollY = 0;
    }
}
