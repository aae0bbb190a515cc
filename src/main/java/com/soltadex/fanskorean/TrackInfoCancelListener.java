package com.soltadex.fanskorean;

// SKELETON
public class TrackInfoCancelListener implements android.content.DialogInterface.OnCancelListener {
    public TrackInfoCancelListener(Audio116780 activity) { }
    @Override public void onCancel(android.content.DialogInterface d) { }
}
