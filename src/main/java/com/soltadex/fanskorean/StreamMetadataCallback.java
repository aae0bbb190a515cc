/*
 * Takes the result of StreamMetadataTask on the activity's side. It records a failed stream before
 * showing the info either way, so the activity can skip that stream's fetch next time.
 */
package com.soltadex.fanskorean;

/**
 * Hands a live stream's metadata to the activity. An empty result records the stream's path in
 * lastBad7Html, so the next request for it skips the fetch.
 */
public class StreamMetadataCallback {
    private final Audio116780 activity;
    private final AudioItem item;

    public StreamMetadataCallback(Audio116780 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    void onLoaded(StreamMetadata metadata) {
        // Compared by identity, so only the shared empty() instance marks a failure, not a parsed
        // page that happens to hold equal values.
        if (metadata == StreamMetadata.empty()) {
            activity.lastBad7Html = item.getPath();
        }
        // The info dialog is shown even for an empty result, with the item's own details and blank
        // stream values.
        activity.showTrackInfo(item, metadata);
    }
}
