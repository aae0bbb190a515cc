/*
 * Each constant carries a fixed live flag read through isLive; only STREAM returns true.
 */
package com.soltadex.fanskorean;

/**
 * Kind of source a track plays from. A FILE has an end and can be cached or set as a sound; a
 * STREAM is live.
 */
public enum StreamType {
    FILE(false),
    STREAM(true);

    private final boolean live;

    StreamType(boolean live) {
        this.live = live;
    }

    public boolean isLive() {
        return live;
    }
}
