/*
 * Lets TrackReadTask point a MediaMetadataRetriever at a bundled track, where the descriptor's
 * file, start offset and length pick out the track's bytes inside a larger file.
 */
package com.soltadex.fanskorean;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads a bundled track through its AssetFileDescriptor, which it closes afterwards.
 */
public class AssetMetadataTask extends TrackReadTask<AssetFileDescriptor> {
    public AssetMetadataTask(FileMetadataCallback callback) {
        super(callback);
    }

    @Override
    void setDataSource(MediaMetadataRetriever retriever, AssetFileDescriptor track) {
        // The close sits in finally, so the descriptor is released even when setDataSource throws.
        // A failing close is only printed and does not replace that exception.
        try {
            retriever.setDataSource(track.getFileDescriptor(), track.getStartOffset(), track.getLength());
        } finally {
            try {
                track.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
