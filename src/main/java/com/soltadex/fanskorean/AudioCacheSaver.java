/*
 * Persists a cache map for AudioCacheLoader. The map is written into a Parcel, and its marshalled
 * bytes replace the named private file. A broadcast carrying the file name then reports SAVED or
 * ERROR, and the service stops for this start id.
 */
package com.soltadex.fanskorean;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap it is started with, as parcel bytes, to the named file in the app's
 * files dir, replies SAVED or ERROR with the file name, and stops.
 */
public class AudioCacheSaver extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AudioCacheMap cache = intent.getParcelableExtra("com.soltadex.fanskorean.extra.AUDIO_CACHE");
        String fileName = intent.getStringExtra("com.soltadex.fanskorean.extra.FILENAME");
        Parcel parcel = Parcel.obtain();
        cache.writeToParcel(parcel, 0);
        Intent reply = new Intent("com.soltadex.fanskorean.AudioCacheSaver.broadcast.SAVED");
        try {
            // openFileOutput with MODE_PRIVATE replaces any earlier file of that name in the
            // directory that the loader's getFileStreamPath reads from.
            FileOutputStream out = openFileOutput(fileName, MODE_PRIVATE);
            try {
                out.write(parcel.marshall());
            } finally {
                out.close();
            }
        } catch (IOException e) {
            reply.setAction("com.soltadex.fanskorean.AudioCacheSaver.broadcast.ERROR");
        }
        // The parcel is recycled on both paths, once its bytes are no longer needed.
        parcel.recycle();
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("com.soltadex.fanskorean.extra.FILENAME", fileName);
        sendBroadcast(reply);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
