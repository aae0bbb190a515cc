package com.soltadex.fanskorean;

// SKELETON
public class CacheServiceConnection implements android.content.ServiceConnection {
    public CacheServiceConnection(Audio116780 activity) { }
    @Override public void onServiceConnected(android.content.ComponentName n, android.os.IBinder b) { }
    @Override public void onServiceDisconnected(android.content.ComponentName n) { }
}
