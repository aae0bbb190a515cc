package com.soltadex.fanskorean;

// SKELETON
public class SeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    public SeekBarListener(Audio116780 activity) { }
    @Override public void onProgressChanged(android.widget.SeekBar s, int p, boolean u) { }
    @Override public void onStartTrackingTouch(android.widget.SeekBar s) { }
    @Override public void onStopTrackingTouch(android.widget.SeekBar s) { }
}
