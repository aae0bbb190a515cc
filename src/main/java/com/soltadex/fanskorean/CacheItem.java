/*
 * Plain holder of one cache entry's fields, read and written directly within the package; empty()
 * gives a fresh entry with status NONE and an empty file path.
 */
package com.soltadex.fanskorean;

/**
 * One entry of the audio cache: the download status and progress of a remote URI, the file it is
 * saved to, whether that file is complete, and the position to resume playing it from.
 */
public class CacheItem {
    CacheStatus status = CacheStatus.NONE;
    int progress;
    String filePath = "";
    boolean cached;
    int resumePosition;

    public static CacheItem empty() {
        return new CacheItem();
    }
}
