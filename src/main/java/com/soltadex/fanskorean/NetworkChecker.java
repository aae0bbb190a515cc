package com.soltadex.fanskorean;

// SKELETON
public class NetworkChecker {
    public static boolean isAvailable() { return false; }
}
