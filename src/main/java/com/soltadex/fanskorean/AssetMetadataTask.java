package com.soltadex.fanskorean;

import android.os.AsyncTask;

// SKELETON
public class AssetMetadataTask extends AsyncTask<android.content.res.AssetFileDescriptor, Void, StreamMetadata> implements TrackInfoTask {
    public AssetMetadataTask(FileMetadataCallback callback) { }
    @Override protected StreamMetadata doInBackground(android.content.res.AssetFileDescriptor... params) { return null; }
}
