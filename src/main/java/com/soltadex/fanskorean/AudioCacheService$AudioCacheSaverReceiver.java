package com.soltadex.fanskorean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies AudioCacheSaver replies. Only a reply for savingFileName counts. SAVED, CANCELLED and
 * ERROR all end the save and then start any load waiting in pendingFileName. loadCacheWhenReady
 * deferred that load until the save finished, so it must start whatever the save's outcome.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if ("com.soltadex.fanskorean.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String fileName = intent.getStringExtra("com.soltadex.fanskorean.extra.FILENAME");
            if (fileName != null && fileName.equals(service.savingFileName)) {
                service.broadcastSaved(fileName);
                service.saving = false;
                service.savingFileName = "";
                // Without this step, a load deferred behind the save would never start.
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    service.loadCache(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        } else if ("com.soltadex.fanskorean.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String fileName = intent.getStringExtra("com.soltadex.fanskorean.extra.FILENAME");
            if (fileName != null && fileName.equals(service.savingFileName)) {
                service.broadcastCancelled(fileName);
                service.saving = false;
                service.savingFileName = "";
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    service.loadCache(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        } else if ("com.soltadex.fanskorean.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String fileName = intent.getStringExtra("com.soltadex.fanskorean.extra.FILENAME");
            if (fileName != null && fileName.equals(service.savingFileName)) {
                service.broadcastError();
                service.saving = false;
                service.savingFileName = "";
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    service.loadCache(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        }

    }
}
