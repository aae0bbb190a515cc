/*
 * Declares the cache operations that AudioCacheMap implements, all keyed by remote URI. They cover
 * lookups, setters for status, progress, file path, cached flag and resume position, path helpers
 * for finished and temporary files, and a listener for status changes.
 */
package com.soltadex.fanskorean;

/**
 * The audio cache as AudioCacheService and AudioCacheMap keep it: one entry per remote URI, with
 * its status, progress, file path and cached flag.
 */
public interface AudioCacheStore {
    void setListener(CacheListener listener);

    CacheItem getItem(String fromUri);

    String getCacheDirectory();

    boolean contains(String fromUri);

    boolean isCached(String fromUri);

    void setProgress(String fromUri, int progress);

    CacheStatus getStatus(String fromUri);

    void setStatus(String fromUri, CacheStatus status);

    void setStatus(String fromUri, int progress, CacheStatus status);

    String getFilePath(String fromUri);

    void setFilePath(String fromUri, String toPath);

    String getTempPath(String fromUri);

    String createFilePath(String fromUri);

    void setCached(String fromUri, boolean value);

    void setResumePosition(String fromUri, int position);
}
