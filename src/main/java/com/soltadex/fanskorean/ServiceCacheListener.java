/*
 * Adapts the CacheListener callback to AudioCacheService: every status change for a URI goes
 * straight to the service's broadcastStatusChange, with no filtering and no state of its own.
 */
package com.soltadex.fanskorean;

/**
 * Passes each status change of the service's own cache on as a STATUS_CHANGE broadcast.
 */
public class ServiceCacheListener implements CacheListener {
    private final AudioCacheService service;

    public ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String fromUri, CacheStatus status) {
        service.broadcastStatusChange(fromUri, status);
    }
}
