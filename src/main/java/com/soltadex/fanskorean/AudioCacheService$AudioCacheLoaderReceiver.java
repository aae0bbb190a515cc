package com.soltadex.fanskorean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies AudioCacheLoader replies to the service. A reply whose file name differs from
 * loadingFileName is ignored, so a late reply for an earlier load cannot replace the cache.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.soltadex.fanskorean.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.soltadex.fanskorean.extra.FILENAME");
            if (fileName != null && fileName.equals(service.loadingFileName)) {
                service.cacheFileName = fileName;
                // The loaded map replaces the whole cache, so the new instance is given a listener
                // of its own.
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.soltadex.fanskorean.extra.AUDIO_CACHE");
                if (fileName.equals(service.pendingFileName)) {
                    service.pendingFileName = "";
                }
                service.cache.setListener(new LoaderCacheListener(this));
                service.broadcastLoaded(fileName);
                service.loading = false;
                service.loadingFileName = "";
            }
        } else if ("com.soltadex.fanskorean.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String fileName = intent.getStringExtra("com.soltadex.fanskorean.extra.FILENAME");
            if (fileName != null && fileName.equals(service.loadingFileName)) {
                service.broadcastCancelled(fileName);
                service.loading = false;
                service.loadingFileName = "";
            }
        } else if ("com.soltadex.fanskorean.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String fileName = intent.getStringExtra("com.soltadex.fanskorean.extra.FILENAME");
            if (fileName != null && fileName.equals(service.loadingFileName)) {
                service.broadcastError();
                service.loading = false;
                service.loadingFileName = "";
            }
        }
    }
}
