/*
 * Drives Audio116780 against the bound AudioService through list taps, button clicks, seek-bar
 * events and advancing the main looper's clock, then checks both the service's state and what the
 * screen shows. Each test starts a screen through the shared AppHost and usually hands it the
 * three-track asset list with give. Each test then acts only through the helpers, which all end
 * with host.settle(), so every assert sees the result of the step before it. Time passes only
 * through idle; the asserts expect each track to run 2000 ms, so idle(2000) carries playback
 * across exactly one track end.
 */
package com.soltadex.fanskorean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * AudioService playing Audio116780's list, and the screen's controls following it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * JUnit builds a new instance for every test, so each test gets its own host and service.
     */
    final AppHost host = new AppHost();
    /**
     * Screens' bound services are compared against this instance with assertSame, so a screen
     * bound to any other instance fails at once.
     */
    final AudioService service = host.service(AudioService.class);

    /** Hands the activity its playlist the way onCreate does for a list that is not expandable. */
    Audio116780 give(Audio116780 a) {
        // Must run before updateListAdapter, since the adapter is built from a.playlist; returning
        // the activity lets callers write give(host.start()).
        a.playlist = new PlaylistBuilder(a).setAssetPath("Audio116780/playlist_572117_580972_116780")
                .setExpandMode(ExpandMode.AUTOMATIC).setOwnerClassName(Audio116780.class.getName()).build();
        a.updateListAdapter(a.getListView());
        return a;
    }

    /**
     * The row serves as both position and id; the view argument is null because no row view is
     * needed to fire the click.
     */
    void tap(Audio116780 a, int row) {
        a.getListView().performItemClick(null, row, row);
        host.settle();
    }

    void click(Audio116780 a, int id) {
        a.findViewById(id).performClick();
        host.settle();
    }

    /**
     * Moves the main looper's clock forward by the given time and runs what came due, which is how
     * playback progress and track ends happen here.
     */
    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        host.settle();
    }

    boolean shown(Audio116780 a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    String text(Audio116780 a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void tapPlaysTheTrackAndTheSeekBarFollowsIt() {
        Audio116780 a = give(host.start());
        assertSame(service, a.audioService);
        // Auto play must be off, otherwise playback could start before the tap and the index and
        // state checks below would not prove the tap caused it.
        assertFalse(service.isAutoPlay() || service.isAutoPlayNewPlaylist());
        tap(a, 1);
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals(1, a.playlist.getCurrentIndex());
        assertEquals(PlayerState.Playing, a.playlist.getPlayerState());
        List<String> sent = new ArrayList<String>();
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            // Strips the app's broadcast prefix so actions can be named by their short form;
            // containsAll ignores order and extra broadcasts.
            sent.add(intent.getAction().replace("com.soltadex.fanskorean.broadcast.", ""));
        }
        assertTrue(sent.containsAll(Arrays.asList("STATE_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "TRACK_CHANGED")));
        assertEquals("track2", text(a, R.id.track_title));
        assertTrue(shown(a, R.id.pause) && !shown(a, R.id.play));
        assertTrue(a.seekBar.isEnabled());
        // The max equals the track length in milliseconds, 2000, so progress and position share
        // one unit.
        assertEquals(2000, a.seekBar.getMax());

        idle(1000);
        assertEquals("0:01", text(a, R.id.time_current));
        // fromUser is true, so this acts as a drag to 300 ms: the label drops from 0:01 to 0:00
        // and the service position must fall under the 1000 ms already played.
        shadowOf(a.seekBar).getOnSeekBarChangeListener().onProgressChanged(a.seekBar, 300, true);
        host.settle();
        assertEquals(300, a.seekBar.getProgress());
        assertEquals("0:00", text(a, R.id.time_current));
        assertTrue(service.getPosition() < 1000);
    }

    @Test
    public void pauseResumeSkipAndStop() {
        Audio116780 a = give(host.start());
        // With no current track, play starts the first row, index 0.
        click(a, R.id.play);
        assertEquals(0, a.playlist.getCurrentIndex());
        idle(700);
        click(a, R.id.pause);
        assertEquals(PlayerState.Paused, service.getState());
        assertTrue(shown(a, R.id.play) && !shown(a, R.id.pause));
        idle(500);
        // After 500 ms of pause the current-time label is hidden; it is shown again once playback
        // resumes.
        assertFalse(shown(a, R.id.time_current));
        click(a, R.id.play);
        assertEquals(PlayerState.Playing, service.getState());
        assertTrue(shown(a, R.id.time_current));
        // Resume continues where pause stopped, so the position is at least the 700 ms played
        // before the pause.
        assertTrue(service.getPosition() >= 700);

        click(a, R.id.next);
        assertEquals(1, a.playlist.getCurrentIndex());
        click(a, R.id.prev);
        assertEquals(0, a.playlist.getCurrentIndex());
        assertEquals(PlayerState.Playing, service.getState());
        // Stop is an options menu item, so it is fired through onOptionsItemSelected with a built
        // menu item instead of a view click.
        a.onOptionsItemSelected(new ActionMenuItem(a, 0, R.id.stop, 0, 0, "Stop"));
        host.settle();
        assertEquals(PlayerState.Stopped, service.getState());
        assertTrue(shown(a, R.id.play) && !shown(a, R.id.pause));
        assertEquals(-1, service.getDuration());
    }

    @Test
    public void trackEndsFollowTheRepeatMode() {
        Audio116780 a = give(host.start());
        tap(a, 1);
        // One track length later, row 1 has ended and playback has moved on to row 2 by itself.
        idle(2000);
        assertEquals(2, a.playlist.getCurrentIndex());
        assertEquals(PlayerState.Playing, service.getState());
        idle(2000);
        // Row 2 is the last row and repeat is off, so its end stops playback instead of wrapping.
        assertEquals(PlayerState.Stopped, service.getState());
        click(a, R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());
        tap(a, 0);
        // Under ONE_TRACK the end of row 0 replays row 0 rather than moving to row 1.
        idle(2000);
        assertEquals(0, a.playlist.getCurrentIndex());
        assertEquals(PlayerState.Playing, service.getState());
    }

    @Test
    public void aShuffledListPlaysShuffledAfterARestart() {
        // Shuffle is chosen on one screen, and every later host.start() must still play shuffled,
        // so the choice has to outlive that screen.
        click(host.start(), R.id.indicator_shuffle_box);
        List<Integer> listOrder = Arrays.asList(0, 1, 2);
        // played starts equal to listOrder so the loop runs at least once, and it stops as soon as
        // one restart plays another order.
        List<Integer> played = listOrder;
        // a shuffled order plays 0, 1, 2 one time in six: ten restarts all showing it means no shuffle
        for (int restart = 0; restart < 10 && played.equals(listOrder); restart++) {
            Audio116780 a = host.start();
            tap(a, 0);
            played = new ArrayList<Integer>();
            // Records the current row once per track length until the service leaves Playing,
            // which happens after the last track because repeat is off.
            while (service.getState() == PlayerState.Playing) {
                played.add(a.playlist.getCurrentIndex());
                idle(2000);
            }
        }
        assertNotEquals(listOrder, played);
    }

    @Test
    public void unplayableTracksEndInAnErrorTitle() {
        Audio116780 a = host.start();
        // Two tracks that cannot play: an asset file that does not exist, and a stream whose
        // player is made to fail below.
        a.playlist = new Playlist(Audio116780.class.getName(), "Audio116780/playlist_572117_580972_116780",
                Arrays.asList(new AudioItem("missing.wav", "missing", StreamType.FILE, true),
                        new AudioItem("http://127.0.0.1/s", "live", StreamType.STREAM, false)));
        a.updateListAdapter(a.getListView());
        tap(a, 0);
        // The missing asset fails before playback starts, leaving the service stopped and the
        // title replaced by the error text.
        assertEquals(PlayerState.Stopped, service.getState());
        assertEquals("Unable to play missing", text(a, R.id.track_title));
        tap(a, 1);
        assertEquals(DataSource.toDataSource("http://127.0.0.1/s"), shadowOf(service.player).getDataSource());
        // The stream only reaches the player as a data source; invoking the error listener makes
        // the player report a failure, which must end in the same stopped state and error title.
        shadowOf(service.player).invokeErrorListener(1, 0);
        host.settle();
        assertEquals(PlayerState.Stopped, service.getState());
        assertEquals("Unable to play live", text(a, R.id.track_title));
    }

    @Test
    public void aNewScreenBindsToThePausedTrack() {
        Audio116780 first = give(host.start());
        tap(first, 2);
        click(first, R.id.pause);
        // The second screen is created but not started, so give can set its playlist before start
        // binds it to the service.
        ActivityController<Audio116780> controller = Robolectric.buildActivity(Audio116780.class).create();
        Audio116780 a = give(controller.get());
        controller.start();
        host.settle();
        assertSame(service, a.audioService);
        assertTrue(a.serviceConnected);
        // The new screen takes index 2 and the title track3 from the service, which still holds
        // the first screen's paused track.
        assertEquals(2, a.playlist.getCurrentIndex());
        assertEquals("track3", text(a, R.id.track_title));
        assertTrue(a.seekBar.isEnabled() && a.timeBlinker.running);

        // Connection 1 is the second screen's binding; a disconnect must drop its service
        // reference and disable the seek bar.
        shadowOf(host.app).getBoundServiceConnections().get(1).onServiceDisconnected(null);
        assertNull(a.audioService);
        assertFalse(a.seekBar.isEnabled());
    }
}
