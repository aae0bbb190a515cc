package com.soltadex.fanskorean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Maps FileDownloader broadcasts onto cache statuses and passes them on as AudioCache broadcasts.
 * Replies for URIs the cache does not contain are dropped.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if ("com.soltadex.fanskorean.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("com.soltadex.fanskorean.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri)) {
                String toPath = intent.getStringExtra("com.soltadex.fanskorean.extra.TO_PATH");
                service.cache.setStatus(fromUri, CacheStatus.DOWNLOADING);
                service.broadcastDownloading(fromUri, toPath);
            }
        }

        // This is not an else branch, but the actions are distinct, so at most one block runs per
        // intent.
        if ("com.soltadex.fanskorean.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String fromUri = intent.getStringExtra("com.soltadex.fanskorean.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri)) {
                String toPath = intent.getStringExtra("com.soltadex.fanskorean.extra.TO_PATH");
                // The entry is marked cached before its status changes, so anything triggered by
                // the DOWNLOADED status already finds it cached.
                service.cache.setCached(fromUri, true);
                service.cache.setStatus(fromUri, CacheStatus.DOWNLOADED);
                boolean autoplay = intent.getBooleanExtra("com.soltadex.fanskorean.extra.AUTOPLAY", false);
                service.broadcastDownloaded(fromUri, toPath, autoplay);
            }
        }
        else if ("com.soltadex.fanskorean.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.soltadex.fanskorean.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri)) {
                // A cancelled download only changes its status. No broadcast follows.
                service.cache.setStatus(fromUri, CacheStatus.CANCELLED);
            }
        }
        else if ("com.soltadex.fanskorean.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.soltadex.fanskorean.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri)) {
                service.cache.setStatus(fromUri, CacheStatus.ERROR);
                String errorMessage = intent.getStringExtra("com.soltadex.fanskorean.extra.ERROR_MESSAGE");
				// An error with a message goes out through broadcastFileError. An error without
				// one goes through broadcastError with an empty FILE extra.
				if(errorMessage != null && errorMessage.length() > 0) {
					service.broadcastFileError(errorMessage);
				} else {
					service.broadcastError();
				}
				
            }
        }

    }
}
