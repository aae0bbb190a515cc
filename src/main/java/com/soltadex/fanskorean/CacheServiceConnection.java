/*
 * Writes the bound cache service and a connected flag straight into the activity's fields, and
 * clears both when the system reports the connection lost.
 */
package com.soltadex.fanskorean;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Hands the bound AudioCacheService to the activity and takes it back when the connection is
 * lost.
 */
public class CacheServiceConnection implements ServiceConnection {
    private final Audio116780 activity;

    public CacheServiceConnection(Audio116780 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast assumes AudioCacheService returns a ServiceBinder from onBind.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheServiceConnected = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.audioCacheService = null;
        activity.cacheServiceConnected = false;
    }
}
