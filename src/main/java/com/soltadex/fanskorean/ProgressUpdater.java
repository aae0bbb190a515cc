/*
 * Runnable posted on the activity's seek bar to refresh playback progress; the repeating loop
 * lives between it and updateSeekBar.
 */
package com.soltadex.fanskorean;

/**
 * The one-second progress tick: updates the seek bar and time labels, and updateSeekBar posts the
 * next tick while the service plays. It ends once onStop has dropped the seek bar.
 */
public class ProgressUpdater implements Runnable {
    private final Audio116780 activity;

    public ProgressUpdater(Audio116780 activity) {
        this.activity = activity;
    }

    /**
     * Other pending ticks are removed first, since every updateSeekBar call while playing posts
     * one; so only a single tick stays scheduled.
     */
    @Override
    public void run() {
        // A null seek bar means the activity has stopped, so the tick neither refreshes nor
        // reposts.
        if (activity.seekBar != null) {
            activity.seekBar.removeCallbacks(this);
            activity.updateSeekBar();
        }
    }
}
