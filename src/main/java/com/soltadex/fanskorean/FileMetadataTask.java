/*
 * TrackReadTask subclass whose only job is to point the retriever at a path on the file system;
 * the rest of the read is left to TrackReadTask.
 */
package com.soltadex.fanskorean;

import android.media.MediaMetadataRetriever;

/**
 * Reads a track by its file path.
 */
public class FileMetadataTask extends TrackReadTask<String> {
    public FileMetadataTask(FileMetadataCallback callback) {
        super(callback);
    }

    @Override
    void setDataSource(MediaMetadataRetriever retriever, String track) {
        retriever.setDataSource(track);
    }
}
