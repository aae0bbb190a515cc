/*
 * Callback interface that the cache calls with a URI and its new status.
 */
package com.soltadex.fanskorean;

/**
 * Told of each status change of a cache entry.
 */
public interface CacheListener {
    void onStatusChanged(String fromUri, CacheStatus status);
}
