package com.soltadex.fanskorean;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

// SKELETON
public class Audio116780_PlaylistManager extends Service {
    public static Playlist getPlaylist() { return null; }
    public static void setPlaylist(Playlist playlist) { }
    public static boolean isStarted(Context context) { return false; }
    public static boolean isExpanding(Context context) { return false; }
    public static boolean isBusy(Context context) { return false; }
    public static PlaylistStatus getStatus(Context context) { return PlaylistStatus.NONE; }
    @Override public IBinder onBind(Intent intent) { return null; }
}
