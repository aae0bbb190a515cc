package com.soltadex.fanskorean;

// SKELETON
public class PlayerServiceConnection implements android.content.ServiceConnection {
    public PlayerServiceConnection(Audio116780 activity) { }
    @Override public void onServiceConnected(android.content.ComponentName n, android.os.IBinder b) { }
    @Override public void onServiceDisconnected(android.content.ComponentName n) { }
}
