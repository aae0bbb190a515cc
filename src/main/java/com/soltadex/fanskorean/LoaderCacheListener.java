/*
 * Forwards cache status callbacks to a service, so changes in a cache loaded in the background
 * reach broadcast listeners.
 */
package com.soltadex.fanskorean;

/**
 * Passes each status change of a cache loaded by AudioCacheLoader on as a STATUS_CHANGE broadcast
 * of the service that took the loaded cache.
 */
public class LoaderCacheListener implements CacheListener {
    private final AudioCacheService.AudioCacheLoaderReceiver receiver;

    public LoaderCacheListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStatusChanged(String fromUri, CacheStatus status) {
        // Reads the receiver's service field at each call, so it uses whatever service the
        // receiver holds then.
        receiver.service.broadcastStatusChange(fromUri, status);
    }
}
