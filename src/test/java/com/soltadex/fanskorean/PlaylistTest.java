/*
 * Exercises Playlist directly on three asset tracks, with no screen or service. The cases cover
 * how moveNext and movePrevious behave at both ends under each repeat mode, that a shuffled order
 * visits every track once, and that the JSON round trip keeps the list and its position.
 */
package com.soltadex.fanskorean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /**
     * Tracks t0.wav to t2.wav with titles T0 to T2, all assets, owned by "Owner".
     */
    private Playlist threeTracks() {
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < 3; i++) {
            items.add(new AudioItem("t" + i + ".wav", "T" + i, StreamType.FILE, true));
        }
        return new Playlist("Owner", "folder", items);
    }

    @Test
    public void nextAndPreviousWrapOnlyWhenRepeatingAll() {
        Playlist playlist = threeTracks();
        // The first manual move returns true and lands on row 0.
        assertTrue(playlist.moveNext(MoveReason.MANUAL));
        assertEquals(0, playlist.getCurrentIndex());
        // Without ALL_TRACKS, previous at row 0 stays at row 0.
        playlist.movePrevious();
        assertEquals(0, playlist.getCurrentIndex());
        playlist.setCurrentIndex(2);
        // At the last row a track end returns false and keeps row 2.
        assertFalse(playlist.moveNext(MoveReason.TRACK_ENDED));
        assertEquals(2, playlist.getCurrentIndex());

        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        // ONE_TRACK turns a track end into a replay: true, and still row 2.
        assertTrue(playlist.moveNext(MoveReason.TRACK_ENDED));
        assertEquals(2, playlist.getCurrentIndex());

        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        // ALL_TRACKS wraps both ways: next from 2 goes to 0, and previous from 0 goes back to 2.
        assertTrue(playlist.moveNext(MoveReason.MANUAL));
        assertEquals(0, playlist.getCurrentIndex());
        playlist.movePrevious();
        assertEquals(2, playlist.getCurrentIndex());
    }

    @Test
    public void shuffledListVisitsEveryTrackOnceInItsOwnOrder() {
        Playlist playlist = threeTracks();
        playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
        playlist.shuffle();
        boolean[] seen = new boolean[3];
        // moveNext returning false ends the walk; the seen flags fail on any repeat and the last
        // check fails on any gap.
        while (playlist.moveNext(MoveReason.MANUAL)) {
            assertFalse(seen[playlist.getCurrentIndex()]);
            seen[playlist.getCurrentIndex()] = true;
        }
        assertTrue(seen[0] && seen[1] && seen[2]);
    }

    @Test
    public void savedCopyIsTheSameListButNotTheSameObject() throws Exception {
        Playlist playlist = threeTracks();
        playlist.setCurrentIndex(1);
        Playlist copy = Playlist.fromJson(playlist.toJson());
        // isSameAs compares content and isIdentical the instance, so a parsed copy passes the
        // first but not the second.
        assertTrue(copy.isSameAs(playlist));
        assertFalse(copy.isIdentical(playlist));
        assertFalse(copy.isSameAs(null));
        assertEquals(1, copy.getCurrentIndex());
        assertTrue(AudioItem.isSame(playlist.getItem(2), copy.getItem(2)));
        assertEquals(2, copy.indexOfPath("t2.wav"));
        assertNull(copy.getItem(3));
        assertFalse(copy.isCurrent(-1));
        // 65999 ms is 65.999 s, truncated to 65 s, which is 1 minute 5 seconds.
        assertEquals("1:05", TimeFormat.format(65999));
    }
}
