/*
 * Tests AudioCacheService end to end. A loopback HttpServer serves audio, an HTML page and a slow
 * stream, and a receiver records the service's broadcasts by their short action names. Each test
 * sends the service's own intents through startService, settles AppHost, then checks status, files
 * and the recorded broadcasts. The server is started before and stopped after every test.
 */
package com.soltadex.fanskorean;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * AudioCacheService driven by its own intents, as Audio116780's menu sends them, against a
 * loopback HTTP server: download, cancel, delete, save and load, and the ways a download fails.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    /**
     * The bytes every download of /a.mp3 must reproduce on disk.
     */
    static final byte[] AUDIO = "RIFF-some-audio-bytes".getBytes();
    final AppHost host = new AppHost();
    final List<String> sent = new ArrayList<String>();
    HttpServer server;
    /**
     * Holds the Accept header of the most recent request reply handled.
     */
    String accept;
    /**
     * Changed mid-test to serve different bytes under the same URL.
     */
    byte[] served = AUDIO;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/a.mp3", x -> reply(x, "audio/mpeg", served));
        server.createContext("/page", x -> reply(x, "text/html; charset=utf-8", "<html/>".getBytes()));
        // one chunk, then FileDownloader's CANCEL is sent while chunks keep coming for up to 4 s
        server.createContext("/slow", x -> {
            x.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // A zero length makes the server send a chunked body with no fixed length.
            x.sendResponseHeaders(200, 0);
            try (OutputStream out = x.getResponseBody()) {
                // Up to 200 chunks, 20 ms apart, keep the download running for about 4 seconds if
                // it is not cancelled.
                for (int i = 0; i < 200; i++) {
                    out.write(AUDIO);
                    out.flush();
                    // Posted to the main looper, so the CANCEL is delivered by settle while the
                    // response is still streaming.
                    if (i == 0) new Handler(Looper.getMainLooper()).post(() -> send(
                            new Intent("com.soltadex.fanskorean.FileDownloader.action.CANCEL", null, host.app, FileDownloader.class), url("/slow")));
                    Thread.sleep(20);
                }
            } catch (Exception e) {
                // the client went away
            }
        });
        server.start();
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Keeps only the text after the last dot, e.g.
                // ".../AudioCache.broadcast.DOWNLOADED" is recorded as "DOWNLOADED".
                sent.add(intent.getAction().replaceFirst(".*\\.", ""));
            }
        }, filter("DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "STATUS_CHANGE", "SAVED", "LOADED", "ERROR"));
    }

    @After
    public void stop() {
        server.stop(0);
    }

    void reply(HttpExchange x, String type, byte[] body) throws java.io.IOException {
        accept = x.getRequestHeaders().getFirst("Accept");
        x.getResponseHeaders().set("Content-Type", type);
        // A fixed content length, unlike the chunked /slow response.
        x.sendResponseHeaders(200, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    static IntentFilter filter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) filter.addAction("com.soltadex.fanskorean.AudioCache.broadcast." + action);
        // The service's broadcasts carry the default category, and the filter must name it to
        // receive them.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    void send(Intent intent, String fromUri) {
        // FROM_URI and FILENAME get the same string, so one helper serves both download actions
        // and the save and load actions that take a file name.
        host.app.startService(intent.putExtra("com.soltadex.fanskorean.extra.FROM_URI", fromUri)
                .putExtra("com.soltadex.fanskorean.extra.FILENAME", fromUri));
    }

    AudioCacheService act(String action, String fromUri) {
        // Sends, settles until the service is idle, then returns the live instance to inspect.
        send(new Intent("com.soltadex.fanskorean.AudioCache.action." + action, null, host.app, AudioCacheService.class), fromUri);
        host.settle();
        return host.service(AudioCacheService.class);
    }

    @Test
    public void downloadFetchesTheFileOnceAndKeepsIt() throws Exception {
        String uri = url("/a.mp3");
        AudioCacheService service = act("DOWNLOAD", uri);
        assertTrue(service.isCached(uri));
        assertEquals(CacheStatus.DOWNLOADED, service.getStatus(uri));
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(service.getFilePath(uri)).toPath()));
        // The downloader asks for audio in its Accept header.
        assertEquals("audio/*", accept);
        // The exact broadcast sequence is pinned, so adding or reordering a broadcast in the
        // service fails here.
        assertEquals("[STATUS_CHANGE, STATUS_CHANGE, DOWNLOADING, STATUS_CHANGE, DOWNLOADED]", sent.toString());
        sent.clear();
        act("DOWNLOAD", uri);
        // A second plain DOWNLOAD is only checked for the ALREADY_IN_CACHE broadcast.
        assertTrue(sent.contains("ALREADY_IN_CACHE"));
        // OVERWRITE fetches the link's current bytes over the cached file
        served = "RIFF-other-audio".getBytes();
        sent.clear();
        send(new Intent("com.soltadex.fanskorean.AudioCache.action.DOWNLOAD", null, host.app, AudioCacheService.class)
                .putExtra("com.soltadex.fanskorean.extra.OVERWRITE", true), uri);
        host.settle();
        assertArrayEquals(served, Files.readAllBytes(new File(service.getFilePath(uri)).toPath()));
        assertEquals("[STATUS_CHANGE, STATUS_CHANGE, DOWNLOADING, STATUS_CHANGE, DOWNLOADED]", sent.toString());
    }

    @Test
    public void cancelStopsTheDownloadAndLeavesNoFile() {
        String uri = url("/slow");
        AudioCacheService service = act("DOWNLOAD", uri);
        // The CANCEL after the first chunk ends in CANCELLED rather than DOWNLOADED.
        assertEquals(CacheStatus.CANCELLED, service.getStatus(uri));
        assertFalse(service.isCached(uri));
        // An empty cache folder means the partly written file was removed.
        assertEquals(0, new File(service.getCacheDirectory()).list().length);
    }

    @Test
    public void deleteRemovesTheCachedFile() {
        String uri = url("/a.mp3");
        String path = act("DOWNLOAD", uri).getFilePath(uri);
        AudioCacheService service = act("DELETE", uri);
        assertFalse(new File(path).exists());
        assertFalse(service.isCached(uri));
        assertTrue(sent.contains("DELETED"));
    }

    @Test
    public void savedCacheLoadsBackAndIsSavedBeforeAnotherLoads() {
        String uri = url("/a.mp3");
        AudioCacheService service = act("DOWNLOAD", uri);
        act("SAVE_CACHE", "a.dat");
        // Clearing the flag directly lets the load below be the only way it comes back.
        service.setCached(uri, false);
        act("LOAD_CACHE", "a.dat");
        assertTrue(service.isCached(uri));
        assertEquals(CacheStatus.DOWNLOADED, service.getStatus(uri));
        service.setCached(uri, false);
        // loadCacheWhenReady queues the load of b.dat behind the service's other work, and settle
        // lets it run.
        service.loadCacheWhenReady("b.dat");
        host.settle();
        act("LOAD_CACHE", "a.dat");
        // The uri is now uncached in a.dat. The test takes this to mean the state set above was
        // saved to a.dat before b.dat was loaded.
        assertFalse(service.isCached(uri));
        assertTrue(sent.containsAll(List.of("SAVED", "LOADED", "ERROR")));
    }

    @Test
    public void htmlUnreachableAndOfflineDownloadsFail() throws Exception {
        // The page's text/html type makes the download fail with ERROR and leaves no file.
        AudioCacheService service = act("DOWNLOAD", url("/page"));
        assertEquals(CacheStatus.ERROR, service.getStatus(url("/page")));
        assertFalse(new File(service.getFilePath(url("/page"))).exists());
        // The base URL is taken while the server is still up, since url reads the server's port.
        String port = url("");
        server.stop(0);
        // With the server stopped, the connection is refused and the status becomes ERROR.
        act("DOWNLOAD", port + "/a.mp3");
        assertEquals(CacheStatus.ERROR, service.getStatus(port + "/a.mp3"));
        // With no active network the request is not even recorded: contains is false for the URI.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        act("DOWNLOAD", url("/other.mp3"));
        assertFalse(service.contains(url("/other.mp3")));
    }
}
