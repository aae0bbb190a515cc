/*
 * Checks the parts of Audio116780's screen around playback: the list rows from PlaylistAdapter,
 * where the current track's row shows the player state, plus the action bar title, the background
 * image and the options menu items. JUnit makes a new instance per test, so each test gets its own
 * started screen from the fields.
 */
package com.soltadex.fanskorean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The list rows, the action bar, the options menu and the background image of Audio116780. */
@RunWith(RobolectricTestRunner.class)
public class ScreenHelpersTest {
    final AppHost host = new AppHost();
    final Audio116780 activity = host.start();

    /**
     * A ListView makes row views only during layout, so the list is measured and laid out at 480 ×
     * 800 before getChildAt can return the requested row.
     */
    String row(ListView list, int index, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return ((TextView) list.getChildAt(index).findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowTitlesAndMarkTheCurrentTrack() {
        activity.playlist = new PlaylistBuilder(activity).setAssetPath("Audio116780/playlist_572117_580972_116780")
                .setExpandMode(ExpandMode.AUTOMATIC).setOwnerClassName(Audio116780.class.getName()).build();
        activity.updateListAdapter(activity.getListView());
        ListView list = activity.getListView();
        assertEquals("track3", row(list, 2, android.R.id.text1));
        // text2 stays empty on rows that are not current.
        assertEquals("", row(list, 1, android.R.id.text2));
        activity.playlist.setCurrentIndex(1);
        activity.playlist.setPlayerState(PlayerState.Playing);
        ((PlaylistAdapter) list.getAdapter()).notifyDataSetChanged();
        assertEquals("Playing", row(list, 1, android.R.id.text2));
        assertEquals("", row(list, 0, android.R.id.text2));
        activity.playlist.setPlayerState(PlayerState.Paused);
        ((PlaylistAdapter) list.getAdapter()).setPlaylist(activity.playlist);
        assertEquals("Paused", row(list, 1, android.R.id.text2));
        assertEquals("track3", ((AudioItem) list.getAdapter().getItem(2)).getTitle());
    }

    @Test
    public void actionBarMenusAndBackground() {
        assertEquals("Fans Korean", activity.getSupportActionBar().getTitle());
        ImageView background = (ImageView) activity.findViewById(R.id.background_image);
        assertNotNull(background.getDrawable());

        // The PopupMenu only supplies a real Menu for onCreatePanelMenu to fill, as the options
        // panel would.
        Menu menu = new PopupMenu(activity, background).getMenu();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertNotNull(menu.findItem(R.id.share).getActionProvider());
        // Share starts an activity whose intent carries the share text, read back as the next
        // started activity.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.share));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("Listening to Fans Korean", share.getStringExtra(Intent.EXTRA_TEXT));
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.about));
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Fans Korean, version 1.0", shadowOf(about).getMessage().toString());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.goto_current_track));
        // With nothing playing, going to the current track only shows a toast.
        assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());

        // Destroying the screen must clear the background image, checked on the view reference
        // kept from before.
        host.controller.pause().stop().destroy();
        assertNull(background.getDrawable());
    }
}
