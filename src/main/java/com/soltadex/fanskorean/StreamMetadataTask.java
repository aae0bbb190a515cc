/*
 * Runs as an AsyncTask. doInBackground fetches the status page for the first URL argument off the
 * main thread and turns it into StreamMetadata. onPostExecute then hands the result to the
 * callback on the main thread. Every network or URL failure is turned into StreamMetadata.empty()
 * rather than an exception, so the callback always receives a value.
 */
package com.soltadex.fanskorean;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the /7.html status page from the host and port of a live stream's URL and hands the
 * parsed StreamMetadata to its callback. A missing or unreadable page gives StreamMetadata.empty().
 */
public class StreamMetadataTask extends AsyncTask<String, Void, StreamMetadata> implements TrackInfoTask {
    private final StreamMetadataCallback callback;

    public StreamMetadataTask(StreamMetadataCallback callback) {
        this.callback = callback;
    }

    @Override
    protected StreamMetadata doInBackground(String... params) {
        try {
            // A malformed URL throws MalformedURLException, an IOException, and so also gives
            // empty().
            URL streamUrl = new URL(params[0]);
            HttpURLConnection connection = (HttpURLConnection) new URL(streamUrl.getProtocol(),
                    streamUrl.getHost(), streamUrl.getPort(), "/7.html").openConnection();
            // A SHOUTcast server sends the status page only to browsers; other clients get the stream.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            try {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), "UTF-8"));
                StringBuilder page = new StringBuilder();
                String line;
                // Lines are joined without separators; parse splits on commas, so dropping line
                // breaks does not change the fields.
                while ((line = reader.readLine()) != null) {
                    page.append(line);
                }
                reader.close();
                return StreamMetadata.parse(page.toString());
            } finally {
                // The connection is released whether the read succeeds or throws.
                connection.disconnect();
            }
        } catch (IOException e) {
            return StreamMetadata.empty();
        }
    }

    @Override
    protected void onPostExecute(StreamMetadata result) {
        // AsyncTask skips onPostExecute for a cancelled task, so cancelling through TrackInfoTask
        // means the callback is never reached.
        callback.onLoaded(result);
    }
}
