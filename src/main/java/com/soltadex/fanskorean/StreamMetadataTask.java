package com.soltadex.fanskorean;

import android.os.AsyncTask;

// SKELETON
public class StreamMetadataTask extends AsyncTask<String, Void, StreamMetadata> implements TrackInfoTask {
    public StreamMetadataTask(StreamMetadataCallback callback) { }
    @Override protected StreamMetadata doInBackground(String... params) { return null; }
}
