package com.soltadex.fanskorean;

// SKELETON
public class ServiceCacheListener implements CacheListener {
    public ServiceCacheListener(AudioCacheService s) { }
    public void onStatusChanged(String u, CacheStatus s) { }
}
