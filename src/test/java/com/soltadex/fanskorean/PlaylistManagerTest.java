/*
 * Checks how Audio116780_PlaylistManager gets the screen's playlist: built fresh from assets
 * (EXPANDED) or read back from the JSON file it writes to the app's files directory (SAVED).
 * Screens are restarted through AppHost, and that file is aged or damaged between runs to force a
 * rebuild. The other checks cover the refresh spinner, that stopping saves the current position,
 * and that the shuffle and repeat controls change the list, their icons and the stored preference.
 */
package com.soltadex.fanskorean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;

/**
 * Fixes the screen at 480 by 800 dp for every case here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class PlaylistManagerTest {
    private final AppHost host = new AppHost();

    /**
     * The saved list's file; the first start must create it.
     */
    private File savedList(Context context) {
        return context.getFileStreamPath("Audio116780_playlist.json");
    }

    @Test
    public void savedListIsLoadedAndAMissingStaleOrDamagedOneIsRebuilt() throws Exception {
        Audio116780 first = host.start();
        assertEquals(PlaylistStatus.EXPANDED, Audio116780_PlaylistManager.getStatus(first));
        File saved = savedList(first);
        assertTrue(saved.exists());

        // A loaded list is saved again at once; an expanded one would end EXPANDED.
        Audio116780 second = host.start();
        assertEquals(PlaylistStatus.SAVED, Audio116780_PlaylistManager.getStatus(second));
        assertEquals("Evening Tone", second.playlist.getItem(1).getTitle());

        // Closed first, so the file is changed between screens rather than under a running one.
        host.close();
        // Backdates the file by two days (2 × 86400000 ms), old enough that the next start
        // rebuilds the list rather than loading it.
        assertTrue(saved.setLastModified(System.currentTimeMillis() - 2 * 86400000L));
        assertEquals(PlaylistStatus.EXPANDED, Audio116780_PlaylistManager.getStatus(host.start()));

        host.close();
        try (FileWriter out = new FileWriter(saved)) {
            // Writes JSON cut off mid-object; the next start must not fail on it but rebuild, and
            // the list must again have its 3 rows.
            out.write("{\"tracks\":");
        }
        Audio116780 damaged = host.start();
        assertEquals(PlaylistStatus.EXPANDED, Audio116780_PlaylistManager.getStatus(damaged));
        assertEquals(3, damaged.getListAdapter().getCount());
    }

    @Test
    public void refreshShowsTheSpinnerUntilTheListIsExpanded() {
        Audio116780 activity = host.start();
        shadowOf(activity).clickMenuItem(R.id.refresh);
        // Either is enough: the load may already be flagged busy, or the spinner may be on screen,
        // depending on how far the refresh got.
        assertTrue(Audio116780_PlaylistManager.isBusy(activity) || spinner(activity) != null);
        host.settle();
        assertEquals(PlaylistStatus.EXPANDED, Audio116780_PlaylistManager.getStatus(activity));
        assertNull(spinner(activity));
    }

    private ProgressBar spinner(Audio116780 activity) {
        return findProgressBar(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first search of the view tree for a visible view whose class is exactly ProgressBar;
     * the exact match skips subclasses such as the seek bar, and isShown also requires every
     * parent to be visible.
     */
    private ProgressBar findProgressBar(android.view.View view) {
        if (view.getClass() == ProgressBar.class && view.isShown()) {
            return (ProgressBar) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ProgressBar found = findProgressBar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void stopSavesTheListAndRestartReloadsIt() {
        Audio116780 activity = host.start();
        // Moves the position before stop, so the reload below can prove the index was saved with
        // the list.
        activity.playlist.setCurrentIndex(2);
        host.controller.pause().stop();
        host.settle();
        assertEquals(PlaylistStatus.SAVED, Audio116780_PlaylistManager.getStatus(activity));

        // Restarting the same activity must take the list from the file again, status SAVED, with
        // index 2 kept.
        host.controller.restart();
        host.settle();
        assertEquals(PlaylistStatus.SAVED, Audio116780_PlaylistManager.getStatus(activity));
        assertEquals(2, activity.playlist.getCurrentIndex());
    }

    @Test
    public void shuffleAndRepeatControlsChangeTheModesIconsAndStoredChoice() {
        Audio116780 activity = host.start();
        activity.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(PlaylistMode.SHUFFLE, activity.playlist.getPlaylistMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on, drawableOf(activity, R.id.indicator_shuffle));
        // The choice is stored under PLAYLIST_MODE in the named preferences file, as the enum's
        // name.
        assertEquals("SHUFFLE", activity.getSharedPreferences("com.soltadex.fanskorean.AudioActivity",
                Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null));

        activity.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals(RepeatMode.ONE_TRACK, activity.playlist.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_repeat_one, drawableOf(activity, R.id.indicator_repeat));
        // Setting ALL_TRACKS from the menu sets up the case where one more click on the repeat box
        // returns to OFF.
        shadowOf(activity).clickMenuItem(R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, activity.getRepeatMode());
        activity.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals(RepeatMode.OFF, activity.playlist.getRepeatMode());

    }

    /**
     * Reads the drawable resource the icon was built from, so icons are compared by resource id.
     */
    private int drawableOf(Audio116780 activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
