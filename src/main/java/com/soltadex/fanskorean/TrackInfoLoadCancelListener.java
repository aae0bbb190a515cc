/*
 * Ends a track-info load that the user abandoned. It cancels the task held by the activity and
 * clears both activity fields that track the load.
 */
package com.soltadex.fanskorean;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog cancels the running metadata task, so no info dialog follows.
 */
public class TrackInfoLoadCancelListener implements DialogInterface.OnCancelListener {
    private final Audio116780 activity;

    public TrackInfoLoadCancelListener(Audio116780 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            // cancel(true) may interrupt the background thread, and AsyncTask then skips
            // onPostExecute, so neither the callback nor the info dialog runs.
            activity.trackInfoTask.cancel(true);
            // Clearing the field drops the reference to the cancelled task, so a later cancel
            // finds nothing to stop.
            activity.trackInfoTask = null;
        }
        // Cleared even when no task was running, so the activity no longer treats any item as
        // loading.
        activity.gettingTrackInfoItem = null;
    }
}
