package com.soltadex.fanskorean;

// SKELETON
public class CacheItem {
    public static CacheItem empty() { return new CacheItem(); }
}
