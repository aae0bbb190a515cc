/*
 * Brings a finished track read back to the activity on the main thread, choosing between the info
 * display and the error path.
 */
package com.soltadex.fanskorean;

/**
 * Receives whether an AssetMetadataTask or FileMetadataTask could read its track. A readable
 * track shows its info with no stream metadata; otherwise the load ends as TrackInfoErrorRunnable.
 */
public class FileMetadataCallback {
    private final Audio116780 activity;
    private final AudioItem item;

    public FileMetadataCallback(Audio116780 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * On failure it clears the activity's pending task and item first, then runs the error
     * runnable directly on this thread.
     */
    void onLoaded(boolean readable) {
        if (readable) {
            activity.showTrackInfo(item, StreamMetadata.empty());
        } else {
            activity.trackInfoTask = null;
            activity.gettingTrackInfoItem = null;
            new TrackInfoErrorRunnable(activity, item).run();
        }
    }
}
