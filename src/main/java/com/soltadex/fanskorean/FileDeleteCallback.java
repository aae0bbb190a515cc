package com.soltadex.fanskorean;

// SKELETON
public class FileDeleteCallback {
    public FileDeleteCallback(AudioCacheService s, String fromUri, String toPath) { }
}
