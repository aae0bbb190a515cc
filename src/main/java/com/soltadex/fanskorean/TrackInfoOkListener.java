/*
 * Resets the same two activity fields as TrackInfoCancelListener; if the info dialog's state
 * changes, both listeners must change together.
 */
package com.soltadex.fanskorean;

import android.content.DialogInterface;

/**
 * OK on the info dialog, which closes itself: the dialog is no longer showing, and the next one
 * starts at the top.
 */
public class TrackInfoOkListener implements DialogInterface.OnClickListener {
    private final Audio116780 activity;

    public TrackInfoOkListener(Audio116780 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
        activity.trackInfoScrollY = 0;
    }
}
