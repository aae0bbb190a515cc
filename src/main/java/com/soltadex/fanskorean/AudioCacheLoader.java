/*
 * Restores a saved cache map from its file. It reads every byte, unmarshalls them into a Parcel,
 * rewinds the parcel and rebuilds the map with AudioCacheMap.CREATOR, then broadcasts the result
 * with the file name and stops for this start id.
 */
package com.soltadex.fanskorean;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads an AudioCacheMap back from the named file that AudioCacheSaver wrote, replies LOADED with
 * the file name and the map, or ERROR with the file name when the file cannot be read, and stops.
 */
public class AudioCacheLoader extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String fileName = intent.getStringExtra("com.soltadex.fanskorean.extra.FILENAME");
        // The reply starts as LOADED and is switched to ERROR only when reading throws an
        // IOException, such as for a missing file.
        Intent reply = new Intent("com.soltadex.fanskorean.AudioCacheLoader.broadcast.LOADED");
        try {
            File file = getFileStreamPath(fileName);
            byte[] data = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                in.readFully(data);
            } finally {
                in.close();
            }
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(data, 0, data.length);
            // CREATOR reads from the current position, so the position is reset to the start after
            // unmarshall.
            parcel.setDataPosition(0);
            reply.putExtra("com.soltadex.fanskorean.extra.AUDIO_CACHE", AudioCacheMap.CREATOR.createFromParcel(parcel));
            parcel.recycle();
        } catch (IOException e) {
            reply.setAction("com.soltadex.fanskorean.AudioCacheLoader.broadcast.ERROR");
        }
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        // The file name goes out with both outcomes, so a receiver can tell which load a reply
        // answers.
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
