/*
 * Static connectivity check against the active network.
 */
package com.soltadex.fanskorean;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network up. AudioCacheService sets context to the application
 * context when it is created.
 */
public class NetworkChecker {
    static Context context;

    /**
     * context must be set before the first call; returns false when no network is active or the
     * active one is not connected.
     */
    public static boolean isAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
