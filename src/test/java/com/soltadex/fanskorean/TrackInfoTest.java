/*
 * Drives the Track info context action of Audio116780: choosing it shows a progress dialog, a
 * background task reads the track's data, then an info dialog or a toast replaces it. Streams read
 * their /7.html status page from a local HttpServer whose reply and status code the fields set;
 * gate can hold the reply back so a load can be cancelled while still running. The checks cover
 * the dialogs, the screen's showingTrackInfo and lastBad7Html fields, cancelling on cancel and on
 * destroy, and that scroll survives recreation but not a dismissal.
 */
package com.soltadex.fanskorean;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Track info from the context menu: progress dialog, background read of an asset, a file or a
 * stream's /7.html (served on loopback), info dialog, error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    final AppHost host = new AppHost();
    /**
     * Counts requests to /7.html, so a case can tell whether a page was fetched again.
     */
    final AtomicInteger hits = new AtomicInteger();
    /**
     * A count of 0 lets every reply through at once; a case that sets a count of 1 holds replies
     * until it counts down.
     */
    CountDownLatch gate = new CountDownLatch(0);
    HttpServer server;
    int code = 200;
    String page;
    /**
     * 200 lines, tall enough for the info dialog's scroll view to scroll to 300.
     */
    final String lines = String.join("\n", Collections.nCopies(200, "line"));

    @After
    public void stopServer() {
        // Releases any reply still waiting on the gate before stopping, so no handler thread is
        // left blocked.
        gate.countDown();
        if (server != null) {
            server.stop(0);
        }
    }

    AudioItem stream() throws Exception {
        // Port 0 lets the system pick a free port, read back below to build the stream's address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", x -> {
            hits.incrementAndGet();
            try {
                // code and page are read only after the gate opens, so they may be set after the
                // server starts.
                gate.await();
            } catch (InterruptedException e) {
                return;
            }
            x.sendResponseHeaders(code, page.length());
            x.getResponseBody().write(page.getBytes());
            x.close();
        });
        server.start();
        // The stream's path is /s on the same host and port as the /7.html page; its description
        // becomes "Radio notes".
        return item("http://127.0.0.1:" + server.getAddress().getPort() + "/s", "Radio", StreamType.STREAM, false);
    }

    AudioItem item(String path, String title, StreamType type, boolean asset) {
        AudioItem item = new AudioItem(path, title, type, asset);
        item.setDescription(title + " notes");
        return item;
    }

    /** Starts the app on these items and chooses Track info on the first. */
    Audio116780 start(AudioItem... items) {
        // Does not settle, so the caller sees the progress dialog before the background read ends.
        Audio116780 a = host.start();
        a.playlist = new Playlist(Audio116780.class.getName(), "Audio116780/playlist_572117_580972_116780",
                Arrays.asList(items));
        a.updateListAdapter(a.getListView());
        choose(a, 0);
        return a;
    }

    void choose(Audio116780 a, int index) {
        RoboMenuItem menuItem = new RoboMenuItem(index);
        // Group 6 picks Track info; the item id is the row.
        menuItem.setGroupId(6);
        a.onContextItemSelected(menuItem);
    }

    static Dialog shown() {
        return ShadowDialog.getLatestDialog();
    }

    static String text(int id) {
        return ((TextView) shown().findViewById(id)).getText().toString();
    }

    @Test
    public void assetTrackShowsInfoAfterProgressUntilOk() {
        AudioItem item = item("track1.wav", "Morning", StreamType.FILE, true);
        item.setDescription(lines);
        Audio116780 a = start(item);
        Dialog progress = shown();
        // The progress dialog comes first and stays until host.settle() lets the background read
        // finish.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        host.settle();
        assertFalse(progress.isShowing());
        assertEquals("Morning", text(R.id.title_text));
        assertEquals(lines, text(R.id.description_text));
        // Scrolled and saved while showing, then OK: the next info dialog starts at the top.
        shown().findViewById(R.id.scrollview).scrollTo(0, 300);
        // State is saved while the info dialog is scrolled to 300, the case that could bring that
        // scroll back later.
        host.controller.saveInstanceState(new Bundle());
        ((AlertDialog) shown()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertFalse(shown().isShowing() || a.showingTrackInfo);
        choose(a, 0);
        host.settle();
        // OK ended the dialog, so the next one starts at the top instead of the saved 300.
        assertEquals(0, shown().findViewById(R.id.scrollview).getScrollY());
    }

    @Test
    public void liveStreamShowsStatusPageUntilCancel() throws Exception {
        // Fields are read by position: 5 listeners, 9 peak, 100 max, 4 unique, 128 kbps, and
        // everything after the sixth comma is the song, commas kept.
        page = "<html><body>5,1,9,100,4,128,Song, live</body></html>";
        Audio116780 a = start(stream());
        host.settle();
        String n = System.getProperty("line.separator");
        assertEquals("Radio" + n + n + "Song, live", text(R.id.title_text));
        assertEquals("Stream is online" + n + "Listeners: 5 (4 unique)" + n + "Peak listeners: 9" + n
                + "Max listeners: 100" + n + "Bitrate: 128 kbps", text(R.id.shoutcast_text));
        // Cancel, like OK, must clear showingTrackInfo.
        shown().cancel();
        host.settle();
        assertFalse(a.showingTrackInfo);
    }

    @Test
    public void badStatusPageIsRecordedAndNotFetchedAgain() throws Exception {
        page = "offline";
        AudioItem radio = stream();
        Audio116780 a = start(radio);
        host.settle();
        // A page that is not the comma list marks the stream's path as bad.
        assertEquals(radio.getPath(), a.lastBad7Html);
        a.lastBad7Html = null;
        // With the mark cleared the page is fetched again, and a 404 marks it bad the same way.
        code = 404;
        choose(a, 0);
        host.settle();
        assertEquals(radio.getPath(), a.lastBad7Html);
        // The mark stops a third fetch, so hits stays at 2 and the dialog shows only the title
        // with empty stream text.
        choose(a, 0);
        host.settle();
        assertEquals(2, hits.get());
        assertEquals("Radio", text(R.id.title_text));
        assertEquals("", text(R.id.shoutcast_text));
    }

    @Test
    public void cancellingOrDestroyingStopsTheLoad() throws Exception {
        // The gate holds the reply, so the background read is still running when the dialog is
        // cancelled.
        gate = new CountDownLatch(1);
        page = "1,1,1,1,1,1,S";
        Audio116780 a = start(stream());
        AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) a.trackInfoTask;
        shown().cancel();
        // Runs the cancel handling queued on the main looper before the task is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(task.isCancelled());
        choose(a, 0);
        task = (AsyncTask<?, ?, ?>) a.trackInfoTask;
        // Destroying the screen must cancel the second load too.
        host.controller.pause().stop().destroy();
        assertTrue(task.isCancelled());
        // The reply is let through only after both cancels, so a late result must not show a
        // dialog.
        gate.countDown();
        host.settle();
        assertFalse(a.showingTrackInfo);
    }

    @Test
    public void unreadableTrackOrNoItemClosesProgressAndTells() {
        // The retriever fails on this path, so the non-asset file Bad cannot be read, while ok.mp3
        // has no such failure.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/m/bad.mp3"),
                new IllegalArgumentException());
        // Gone is an asset that does not exist.
        Audio116780 a = start(item("gone.wav", "Gone", StreamType.FILE, true),
                item("/m/bad.mp3", "Bad", StreamType.FILE, false), item("/m/ok.mp3", "Ok", StreamType.FILE, false));
        host.settle();
        assertFalse(shown().isShowing());
        assertEquals("Could not read the track info of Gone.", ShadowToast.getTextOfLatestToast());
        choose(a, 1);
        host.settle();
        assertFalse(shown().isShowing());
        assertEquals("Could not read the track info of Bad.", ShadowToast.getTextOfLatestToast());
        // Opening dialog 3 directly skips choosing a track, so the screen reports that no track
        // was selected.
        a.showDialog(3);
        host.settle();
        assertFalse(shown().isShowing());
        assertEquals("Could not get the selected track.", ShadowToast.getTextOfLatestToast());
        choose(a, 2);
        host.settle();
        assertEquals("Ok", text(R.id.title_text));
    }

    @Test
    public void infoDialogAndScrollSurviveRecreation() {
        AudioItem item = item("track2.wav", "Evening", StreamType.FILE, true);
        item.setDescription(lines);
        start(item);
        host.settle();
        shown().findViewById(R.id.scrollview).scrollTo(0, 300);
        // Unlike a dismissal, recreation must bring the dialog back with its title and the 300
        // scroll.
        host.controller.recreate();
        host.settle();
        assertTrue(host.controller.get().showingTrackInfo && shown().isShowing());
        assertEquals("Evening", text(R.id.title_text));
        assertEquals(300, shown().findViewById(R.id.scrollview).getScrollY());
    }
}
