/*
 * Set of cache entry states, sent by name in status broadcasts.
 */
package com.soltadex.fanskorean;

/**
 * State of one entry of the audio cache; its name() is sent in STATUS_CHANGE.
 */
public enum CacheStatus {
    NONE, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY
}
