/*
 * Switches the screen from loading to the track-info dialog in one step. Fields are filled before
 * dialog 2 is shown, and showingTrackInfo marks it as up.
 */
package com.soltadex.fanskorean;

/**
 * Fills the track-info fields, closes the progress dialog (id 3) and shows the info dialog (id 2).
 */
public class ShowTrackInfoRunnable implements Runnable {
    private final Audio116780 activity;
    private final AudioItem item;
    private final StreamMetadata metadata;

    public ShowTrackInfoRunnable(Audio116780 activity, AudioItem item, StreamMetadata metadata) {
        this.activity = activity;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public void run() {
        activity.fillTrackInfo(item, metadata);
        activity.showingTrackInfo = true;
        // The progress dialog is removed before the info dialog opens, so the two are never shown
        // together.
        activity.removeDialog(3);
        activity.showDialog(2);
    }
}
