/*
 * Runs only the retriever's setDataSource in the background; success means that call did not
 * throw. The subclass supplies the parameter type and the setDataSource body. onPostExecute
 * delivers the boolean on the main thread.
 */
package com.soltadex.fanskorean;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Reads one track with MediaMetadataRetriever in the background and tells its FileMetadataCallback
 * whether the track could be read. Subclasses say how the retriever finds the track.
 */
abstract class TrackReadTask<P> extends AsyncTask<P, Void, Boolean> implements TrackInfoTask {
    private final FileMetadataCallback callback;

    TrackReadTask(FileMetadataCallback callback) {
        this.callback = callback;
    }

    abstract void setDataSource(MediaMetadataRetriever retriever, P track);

    @Override
    protected Boolean doInBackground(P... params) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Only the first parameter is read; no metadata is extracted here.
            setDataSource(retriever, params[0]);
            return Boolean.TRUE;
        } catch (RuntimeException e) {
            return Boolean.FALSE;
        } finally {
            try {
                // Release runs on both outcomes; it declares IOException, which is logged so the
                // result still stands.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Skipped by AsyncTask once the task is cancelled, so the callback hears nothing in that
        // case.
        callback.onLoaded(result.booleanValue());
    }
}
