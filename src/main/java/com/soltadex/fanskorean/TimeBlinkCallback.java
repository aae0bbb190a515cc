/*
 * Toggles the time label's visibility on each call. ViewBlinker repeating it produces the blink,
 * and two calls restore the original state.
 */
package com.soltadex.fanskorean;

import android.view.View;
import android.widget.TextView;

/**
 * One blink of the activity's time label: it is hidden when shown and shown when hidden.
 */
public class TimeBlinkCallback implements Runnable {
    private final Audio116780 activity;

    public TimeBlinkCallback(Audio116780 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        TextView timeView = activity.timeCurrentView;
        // A null timeCurrentView makes the blink a no-op instead of throwing.
        if (timeView != null) {
            timeView.setVisibility(timeView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
