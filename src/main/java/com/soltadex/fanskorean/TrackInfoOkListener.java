package com.soltadex.fanskorean;

// SKELETON
public class TrackInfoOkListener implements android.content.DialogInterface.OnClickListener {
    public TrackInfoOkListener(Audio116780 activity) { }
    @Override public void onClick(android.content.DialogInterface d, int w) { }
}
