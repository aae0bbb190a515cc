/*
 * Runs as a started, unbound service that keeps one AsyncTask per source URI in a map, so a second
 * start for a URI already downloading is ignored. Each task streams the HTTP body into a temporary
 * file and renames it over the target only when the stream ends uncancelled. Results go out as
 * broadcasts whose action is the FileDownloader.broadcast prefix plus a status name. The map is
 * touched only on the main thread: onStartCommand adds entries, each task's onPostExecute or
 * onCancelled removes its own, and the service stops when the map empties.
 */
package com.soltadex.fanskorean;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Downloads FROM_URI over HTTP into TO_PATH + ".tmp" and renames it to TO_PATH when complete, one
 * background task per URI. A reply whose MIME type is listed in UNACCEPTABLE_MIME_TYPES is
 * refused. The
 * CANCEL action stops the download of its FROM_URI and removes the temporary file. It broadcasts
 * DOWNLOADING, then DOWNLOADED, CANCELLED or ERROR, and stops once no download is running.
 */
public class FileDownloader extends Service {
    /**
     * Keyed by FROM_URI; an entry lives from the start command until its task ends, and blocks
     * duplicate starts meanwhile.
     */
    private final HashMap<String, Download> downloads = new HashMap<String, Download>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String fromUri = intent.getStringExtra("com.soltadex.fanskorean.extra.FROM_URI");
        // A cancel for a URI with no running download does nothing; cancel(true) also interrupts
        // the worker thread.
        if ("com.soltadex.fanskorean.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            Download download = downloads.get(fromUri);
            if (download != null) download.cancel(true);
        } else if (!downloads.containsKey(fromUri)) {
            Download download = new Download(intent);
            downloads.put(fromUri, download);
            download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // Stops at once when a cancel arrived with nothing running, since no task would call
        // finished later.
        if (downloads.isEmpty()) stopSelf();
        // Not sticky: a killed process does not restart the service, so downloads in progress are
        // dropped.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * For example action DOWNLOADED gives
     * com.soltadex.fanskorean.FileDownloader.broadcast.DOWNLOADED, always carrying FROM_URI.
     */
    private Intent reply(String action, String fromUri) {
        Intent intent = new Intent("com.soltadex.fanskorean.FileDownloader.broadcast." + action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.soltadex.fanskorean.extra.FROM_URI", fromUri);
        return intent;
    }

    /**
     * Called on the main thread when a task ends either way; stopSelf runs only after the last
     * running download is removed.
     */
    private void finished(String fromUri) {
        downloads.remove(fromUri);
        if (downloads.isEmpty()) stopSelf();
    }

    /**
     * One download. doInBackground returns null on success, otherwise the error message.
     */
    private class Download extends AsyncTask<Void, Void, String> {
        private final String fromUri;
        private final String toPath;
        /**
         * The partial file sits beside the target with .tmp appended, so TO_PATH is created only
         * by the final rename.
         */
        private final String tempPath;
        private final String acceptHeader;
        private final boolean autoplay;
        private final ArrayList<String> unacceptableMimeTypes;

        Download(Intent intent) {
            fromUri = intent.getStringExtra("com.soltadex.fanskorean.extra.FROM_URI");
            toPath = intent.getStringExtra("com.soltadex.fanskorean.extra.TO_PATH");
            tempPath = toPath + ".tmp";
            acceptHeader = intent.getStringExtra("com.soltadex.fanskorean.extra.ACCEPT_HEADER");
            autoplay = intent.getBooleanExtra("com.soltadex.fanskorean.extra.AUTOPLAY", false);
            unacceptableMimeTypes = intent.getStringArrayListExtra("com.soltadex.fanskorean.extra.UNACCEPTABLE_MIME_TYPES");
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
                try {
                    // Set before getContentType, which opens the connection and fixes the request
                    // headers.
                    connection.setRequestProperty("Accept", acceptHeader);
                    // "text/html; charset=utf-8" is checked as "text/html".
                    String mimeType = String.valueOf(connection.getContentType()).split(";")[0].trim();
                    if (unacceptableMimeTypes.contains(mimeType)) return "Unacceptable MIME type " + mimeType;
                    // getInputStream throws an IOException for HTTP error replies, which ends the
                    // task with that exception's text.
                    InputStream in = connection.getInputStream();
                    // With no values this only triggers the single DOWNLOADING broadcast on the
                    // main thread, once the body is readable.
                    publishProgress();
                    OutputStream out = new FileOutputStream(tempPath);
                    try {
                        byte[] buffer = new byte[8192];
                        int count;
                        // isCancelled is checked before each read, so a cancel stops the copy
                        // after the buffer in hand.
                        while (!isCancelled() && (count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                // Any I/O failure removes the partial file; the returned text becomes
                // ERROR_MESSAGE, unless the task was cancelled, when onCancelled runs instead of
                // onPostExecute.
                new File(tempPath).delete();
                return e.toString();
            }
            // A cancelled task skips the rename and leaves the temporary file for onCancelled to
            // delete.
            if (!isCancelled() && !new File(tempPath).renameTo(new File(toPath))) return "Could not rename " + tempPath;
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            Intent intent = reply("DOWNLOADING", fromUri);
            intent.putExtra("com.soltadex.fanskorean.extra.TO_PATH", toPath);
            sendBroadcast(intent);
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            Intent intent;
            // null means success; AUTOPLAY is echoed back from the start intent only on
            // DOWNLOADED.
            if (errorMessage == null) {
                intent = reply("DOWNLOADED", fromUri);
                intent.putExtra("com.soltadex.fanskorean.extra.TO_PATH", toPath);
                intent.putExtra("com.soltadex.fanskorean.extra.AUTOPLAY", autoplay);
            } else {
                intent = reply("ERROR", fromUri);
                intent.putExtra("com.soltadex.fanskorean.extra.ERROR_MESSAGE", errorMessage);
            }
            sendBroadcast(intent);
            // Removing the entry lets a new start for the same URI run again from here on.
            finished(fromUri);
        }

        @Override
        protected void onCancelled(String errorMessage) {
            new File(tempPath).delete();
            sendBroadcast(reply("CANCELLED", fromUri));
            finished(fromUri);
        }
    }
}
