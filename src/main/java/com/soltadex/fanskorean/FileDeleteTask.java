/*
 * Runs File.delete off the main thread and passes the boolean result back to a callback on the
 * main thread.
 */
package com.soltadex.fanskorean;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file in the background and tells its FileDeleteCallback whether the file is gone.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    private final FileDeleteCallback callback;

    public FileDeleteTask(FileDeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // Only the first path is used; File.delete returns false when the file is missing or
        // cannot be removed.
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        callback.onDeleted(deleted);
    }
}
