package com.soltadex.fanskorean;

import android.os.AsyncTask;

// SKELETON
public class FileMetadataTask extends AsyncTask<String, Void, StreamMetadata> implements TrackInfoTask {
    public FileMetadataTask(FileMetadataCallback callback) { }
    @Override protected StreamMetadata doInBackground(String... params) { return null; }
}
