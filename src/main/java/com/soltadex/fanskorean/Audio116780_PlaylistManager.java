/*
 * Keeps one playlist in static fields and does file work on it off the main thread. A start
 * intent's action picks LOAD, EXPAND or SAVE, and onStartCommand records the matching busy status,
 * which doInBackground then switches on. Callers set the playlist before EXPAND or SAVE and read
 * it back after PLAYLIST_LOADED. When a Job finishes, onPostExecute stores its final status,
 * broadcasts it and stops for that start id.
 */
package com.soltadex.fanskorean;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.IBinder;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Loads, expands and saves Audio116780's playlist in the background, one job after another, and
 * answers with PlaylistManager broadcasts. The playlist is handed over both ways through the static
 * setPlaylist and getPlaylist. The service stops itself when its last job ends.
 */
public class Audio116780_PlaylistManager extends Service {
    /**
     * Shared by every Job and every caller. LOAD replaces it only on success, and EXPAND edits its
     * items in place.
     */
    private static Playlist playlist;
    /**
     * NONE until the first start. After that it holds either a busy value set by onStartCommand or
     * the final value set by onPostExecute.
     */
    private static PlaylistStatus status = PlaylistStatus.NONE;
    private static boolean started;

    public static Playlist getPlaylist() {
        return playlist;
    }

    public static void setPlaylist(Playlist newPlaylist) {
        playlist = newPlaylist;
    }

    public static boolean isStarted(Context context) {
        return started;
    }

    public static boolean isExpanding(Context context) {
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Busy means a request has been accepted and its Job has not yet posted a result.
     */
    public static boolean isBusy(Context context) {
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING
                || status == PlaylistStatus.SAVING;
    }

    public static PlaylistStatus getStatus(Context context) {
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        started = true;
    }

    @Override
    public void onDestroy() {
        started = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        // The status is set here, before the Job runs, because doInBackground chooses its work
        // from status and not from the intent's action.
        if ("com.soltadex.fanskorean.Audio116780.PlaylistManager.action.LOAD".equals(action)) {
            status = PlaylistStatus.LOADING;
        } else if ("com.soltadex.fanskorean.Audio116780.PlaylistManager.action.EXPAND".equals(action)) {
            status = PlaylistStatus.EXPANDING;
        } else if ("com.soltadex.fanskorean.Audio116780.PlaylistManager.action.SAVE".equals(action)) {
            status = PlaylistStatus.SAVING;
        } else {
            // An unknown action leaves status as it was and runs no Job.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new Job(intent, startId).execute();
        return START_NOT_STICKY;
    }

    /**
     * Runs one LOAD, EXPAND or SAVE in the background and returns the status it ends in.
     */
    private class Job extends AsyncTask<Void, Void, PlaylistStatus> {
        private final Intent intent;
        private final int startId;

        Job(Intent intent, int startId) {
            this.intent = intent;
            this.startId = startId;
        }

        @Override
        protected PlaylistStatus doInBackground(Void... params) {
            File file = getFileStreamPath(
                    intent.getStringExtra("com.soltadex.fanskorean.PlaylistManager.extra.FILENAME"));
            switch (status) {
                case LOADING:
                    // Without the MAX_AGE_MILLISECS extra the limit is 0, so a file passes only if
                    // its modification time is not before now.
                    return load(file,
                            intent.getLongExtra("com.soltadex.fanskorean.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L));
                case EXPANDING:
                    return expand(file);
                default:
                    // SAVE writes whatever playlist was last set. A null playlist gives
                    // ERROR_SAVING.
                    return save(playlist, file) ? PlaylistStatus.SAVED : PlaylistStatus.ERROR_SAVING;
            }
        }

        /**
         * A missing, damaged or older file than maxAgeMilliSecs is not loaded.
         */
        private PlaylistStatus load(File file, long maxAgeMilliSecs) {
            // The age is now minus lastModified. For example, a one-day limit (86400000 ms) and a
            // file written two days ago (age 172800000 ms) give NOT_LOADED without the file being
            // opened.
            if (!file.exists() || System.currentTimeMillis() - file.lastModified() > maxAgeMilliSecs) {
                return PlaylistStatus.NOT_LOADED;
            }
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                byte[] bytes = new byte[(int) file.length()];
                in.readFully(bytes);
                // playlist is replaced only after the JSON parses, so a failed load leaves the
                // previous playlist in place.
                playlist = Playlist.fromJson(new JSONObject(new String(bytes, StandardCharsets.UTF_8)));
                return PlaylistStatus.LOADED;
            } catch (Exception e) {
                return PlaylistStatus.NOT_LOADED;
            }
        }

        /**
         * Gives each track of the handed-over playlist whose file is named in the files array the
         * title, description and type at the same index of the other arrays.
         */
        private PlaylistStatus expand(File file) {
            // expanded is the shared playlist itself, so titles set before a failure stay set.
            Playlist expanded = playlist;
            if (expanded == null) {
                return PlaylistStatus.ERROR_EXPANDING;
            }
            try {
                Resources resources = getResources();
                // A missing resource-id extra gives 0, and getStringArray(0) throws
                // Resources.NotFoundException, a RuntimeException that is caught below.
                String[] files = resources.getStringArray(intent.getIntExtra(
                        "com.soltadex.fanskorean.PlaylistManager.extra.FILES_RES_ID", 0));
                String[] titles = resources.getStringArray(intent.getIntExtra(
                        "com.soltadex.fanskorean.PlaylistManager.extra.TITLES_RES_ID", 0));
                String[] descriptions = resources.getStringArray(intent.getIntExtra(
                        "com.soltadex.fanskorean.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0));
                String[] types = resources.getStringArray(intent.getIntExtra(
                        "com.soltadex.fanskorean.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0));
                // The four arrays are matched by index. If titles, descriptions or types is
                // shorter than files, or a type name is not a StreamType constant, the exception
                // ends the loop with ERROR_EXPANDING.
                for (int i = 0; i < files.length; i++) {
                    AudioItem item = expanded.getItem(expanded.indexOfPath(files[i]));
                    if (item != null) {
                        item.setTitle(titles[i]);
                        item.setDescription(descriptions[i]);
                        item.setStreamType(StreamType.valueOf(types[i]));
                    }
                }
            } catch (RuntimeException e) {
                return PlaylistStatus.ERROR_EXPANDING;
            }
            // SAVE_AFTER_EXPANDING defaults to false. When it is set, a failed write turns the
            // result into ERROR_EXPANDING, although the items have already been changed.
            if (intent.getBooleanExtra("com.soltadex.fanskorean.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)
                    && !save(expanded, file)) {
                return PlaylistStatus.ERROR_EXPANDING;
            }
            return PlaylistStatus.EXPANDED;
        }

        /**
         * Truncates the file and rewrites it with the playlist's JSON in UTF-8. An I/O or JSON
         * error, or a null playlist, gives false.
         */
        private boolean save(Playlist saved, File file) {
            if (saved == null) {
                return false;
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(saved.toJson().toString().getBytes(StandardCharsets.UTF_8));
                return true;
            } catch (IOException | org.json.JSONException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(PlaylistStatus result) {
            // Setting the final status first means isBusy is already false when receivers get the
            // broadcast.
            status = result;
            String name;
            // Every error status, ERROR_EXPANDING and ERROR_SAVING among them, shares the single
            // ERROR action. The STATUS extra keeps the exact name.
            switch (result) {
                case LOADED:
                    name = "PLAYLIST_LOADED";
                    break;
                case NOT_LOADED:
                    name = "PLAYLIST_NOT_LOADED";
                    break;
                case EXPANDED:
                    name = "PLAYLIST_EXPANDED";
                    break;
                case SAVED:
                    name = "PLAYLIST_SAVED";
                    break;
                default:
                    name = "ERROR";
                    break;
            }
            Intent broadcast = new Intent("com.soltadex.fanskorean.Audio116780.PlaylistManager.broadcast." + name);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            broadcast.setPackage(getPackageName());
            broadcast.putExtra("com.soltadex.fanskorean.PlaylistManager.extra.STATUS", result.name());
            sendBroadcast(broadcast);
            // stopSelf(startId) ends the service only when this was its latest start, so requests
            // that arrive later keep it running.
            stopSelf(startId);
        }
    }
}
