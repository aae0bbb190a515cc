package com.soltadex.fanskorean;

// SKELETON
public class LoaderCacheListener implements CacheListener {
    public LoaderCacheListener(AudioCacheService$AudioCacheLoaderReceiver r) { }
    public void onStatusChanged(String u, CacheStatus s) { }
}
