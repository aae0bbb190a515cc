/*
 * Sends seek bar drags to the player service; the touch start and stop callbacks are left empty.
 */
package com.soltadex.fanskorean;

import android.widget.SeekBar;

/**
 * Seeks the player when the user drags the activity's seek bar. Progress set by the code is not
 * a seek.
 */
public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final Audio116780 activity;

    public SeekBarListener(Audio116780 activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ignored while no service is bound; progress goes to seekTo unchanged, so the bar's scale
        // must match the unit seekTo takes.
        if (fromUser && activity.audioService != null) {
            activity.audioService.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
