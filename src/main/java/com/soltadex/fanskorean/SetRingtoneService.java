/*
 * Handles each started request once, in onStartCommand. It reads the item, folder and sound type
 * extras, lets setAsSound copy and register the track, then broadcasts the result and stops itself
 * with that start's id. setAsSound picks the public folder from the sound type, builds the
 * MediaStore row and opens the source. It inserts the row before writing any bytes, so the bytes
 * go either to the pre-Android 10 file path or to the new row's URI. No state is kept between
 * requests; everything travels in the intent.
 */
package com.soltadex.fanskorean;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Sets a track as the default ringtone, notification sound or alarm sound. The track, an asset in
 * the playlist folder or a file by path, is copied into the public Ringtones, Notifications or
 * Alarms folder, added to MediaStore marked as that kind of sound and made the default for that
 * type through RingtoneManager. RINGTONE_SET is broadcast when done, ERROR when a step fails.
 */
public class SetRingtoneService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: binding yields no binder.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AudioItem item = intent.getParcelableExtra("com.soltadex.fanskorean.SetRingtoneService.AUDIO_ITEM");
        String folder = intent.getStringExtra("com.soltadex.fanskorean.SetRingtoneService.AUDIO_FOLDER");
        // A missing type extra means TYPE_RINGTONE, so a bare request sets the phone ringtone.
        int soundType = intent.getIntExtra("com.soltadex.fanskorean.SetRingtoneService.RINGTONE_TYPE",
                RingtoneManager.TYPE_RINGTONE);
        // Starts as ERROR so every path that does not reach RINGTONE_SET reports a failure: a
        // false return, an IOException or a SecurityException.
        String action = "com.soltadex.fanskorean.SetRingtoneService.ERROR";
        try {
            if (setAsSound(item, folder, soundType)) {
                action = "com.soltadex.fanskorean.SetRingtoneService.RINGTONE_SET";
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            // Writing the default sound needs the WRITE_SETTINGS grant.
            e.printStackTrace();
        }
        Intent broadcast = new Intent(action);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcast);
        // stopSelf with this start's id stops the service only if no later start has arrived in
        // the meantime.
        stopSelf(startId);
        // Not sticky: if the process is killed mid-request the service is not restarted with a
        // null intent.
        return START_NOT_STICKY;
    }

    /**
     * Returns false when MediaStore does not take the new entry.
     */
    private boolean setAsSound(AudioItem item, String folder, int soundType) throws IOException {
        // Any type other than notification or alarm, including TYPE_RINGTONE and unknown values,
        // goes to the Ringtones folder.
        String directory = Environment.DIRECTORY_RINGTONES;
        if (soundType == RingtoneManager.TYPE_NOTIFICATION) {
            directory = Environment.DIRECTORY_NOTIFICATIONS;
        } else if (soundType == RingtoneManager.TYPE_ALARM) {
            directory = Environment.DIRECTORY_ALARMS;
        }
        String path = item.getPath();
        // Only the last path segment is kept, so the copy in the public folder has the source
        // file's own name.
        String fileName = new File(path).getName();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        // The MIME type comes from the file name's extension alone; an extension the JDK table
        // does not know gives null.
        values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(fileName));
        // At most one of the three flags is true, matching soundType; for a value other than the
        // three types all three are false.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, soundType == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, soundType == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.Media.IS_ALARM, soundType == RingtoneManager.TYPE_ALARM);
        // Bundled tracks are relative to the playlist folder; any other track is read by path.
        InputStream in;
        // The source is opened before MediaStore is touched, so a missing asset or file throws
        // IOException without leaving a new row.
        if (item.isAsset()) {
            in = getAssets().open(item.getAssetPath(folder));
        } else {
            in = new FileInputStream(path);
        }
        try {
            // Before Android 10 the file is written into the public folder and registered by its
            // path. From Android 10 on, MediaStore makes the file in the public folder from its
            // name and folder, and the track is written through the new entry.
            File file = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                file = new File(Environment.getExternalStoragePublicDirectory(directory), fileName);
                // Creates the public folder if it does not exist yet, so the FileOutputStream
                // below can open the file.
                file.getParentFile().mkdirs();
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            } else {
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
            }
            // The row is inserted before any bytes are copied; on Android 10 and later its URI is
            // also the only way to reach the file.
            Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                // The finally below still closes the input on this early return.
                return false;
            }
            // A non-null file means the pre-Android 10 branch ran and the bytes go straight to
            // that path; otherwise they go through the new row's URI.
            OutputStream out = file != null ? new FileOutputStream(file) : getContentResolver().openOutputStream(uri);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                // The output is closed even when reading or writing fails, and before the default
                // sound is pointed at the entry.
                out.close();
            }
            // The default points at the MediaStore URI, not at the file path.
            RingtoneManager.setActualDefaultRingtoneUri(this, soundType, uri);
        } finally {
            in.close();
        }
        return true;
    }
}
