package com.soltadex.fanskorean;

// SKELETON
public class TrackInfoLoadCancelListener implements android.content.DialogInterface.OnCancelListener {
    public TrackInfoLoadCancelListener(Audio116780 activity) { }
    @Override public void onCancel(android.content.DialogInterface d) { }
}
