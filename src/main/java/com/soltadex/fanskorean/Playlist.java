/*
 * Holds a track list with a current index, a shuffled index order, play and repeat modes and the
 * last player state, all changed through setters. Navigation goes through move, which finds the
 * current index in the play order (identity for SEQUENTIAL, the stored order for SHUFFLE), steps
 * it, and wraps only under ALL_TRACKS. toJson and fromJson carry the owner, folder, current index
 * and tracks, but not the modes, order or player state. Lookups by index return null outside
 * 0..size-1 instead of throwing.
 */
package com.soltadex.fanskorean;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The tracks of one list with its current index, modes and player state. A list is known by its
 * owner class and folder, so a copy reloaded from JSON isSameAs the list it was saved from. In
 * SHUFFLE mode next and previous follow a shuffled order of the indices.
 */
public class Playlist {
    private final String ownerClassName;
    private final String folder;
    /**
     * The caller's list is kept itself, not copied.
     */
    private final List<AudioItem> items;
    /**
     * -1 means no current track; isCurrent never matches it and move starts from the first in play
     * order.
     */
    private int currentIndex = -1;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlayerState playerState = PlayerState.Stopped;
    /**
     * A permutation of 0..size-1 built at construction; only SHUFFLE reads it, and shuffle
     * reorders it in place.
     */
    private List<Integer> order;

    public Playlist(String ownerClassName, String folder, List<AudioItem> items) {
        this.ownerClassName = ownerClassName;
        this.folder = folder;
        this.items = items;
        order = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            order.add(i);
        }
    }

    /**
     * A list can be expanded when the context's class has a track_files array, for example
     * R.array.Audio116780_track_files for Audio116780.
     */
    public static boolean isExpandable(Context context) {
        // getIdentifier returns 0 when no such resource exists; the name comes from the runtime
        // class, so a subclass needs its own array.
        return context.getResources().getIdentifier(context.getClass().getSimpleName() + "_track_files",
                "array", context.getPackageName()) != 0;
    }

    public static boolean isLoggingEnabled() {
        return Log.isLoggable("Playlist", Log.DEBUG);
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public boolean isCurrent(int index) {
        // The -1 check keeps a caller passing -1 for no row from matching an unset current index.
        return index != -1 && index == currentIndex;
    }

    public int indexOf(AudioItem item) {
        // List.indexOf compares with equals; -1 when absent.
        return items.indexOf(item);
    }

    public int indexOfPath(String path) {
        for (int i = 0; i < items.size(); i++) {
            // The first match wins when two tracks share a path.
            if (items.get(i).getPath().equals(path)) {
                return i;
            }
        }
        return -1;
    }

    public String getFolder() {
        return folder;
    }

    /**
     * The key under which the cache keeps the item's resume position: its path.
     */
    public String getItemKey(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getPath() : null;
    }

    public boolean isSameAs(Playlist other) {
        // Compares owner and folder only, so lists with different tracks but the same owner and
        // folder count as the same; two null folders match.
        return other != null && ownerClassName.equals(other.ownerClassName)
                && (folder == null ? other.folder == null : folder.equals(other.folder));
    }

    public boolean isIdentical(Object other) {
        // Reference identity, unlike isSameAs; a list reloaded from JSON is the same but not
        // identical.
        return this == other;
    }

    public boolean hasSameOrder(Playlist other) {
        // Compares the stored shuffle orders element by element, whatever the current modes.
        return order.equals(other.order);
    }

    public void shuffle() {
        // The current index is unchanged, so its position in the new order can be anywhere.
        Collections.shuffle(order);
    }

    public PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    /** Turning SHUFFLE on shuffles the order; setting it again keeps the order. */
    public void setPlaylistMode(PlaylistMode playlistMode) {
        // Going back to SEQUENTIAL leaves the order untouched until SHUFFLE is turned on again.
        if (playlistMode == PlaylistMode.SHUFFLE && this.playlistMode != PlaylistMode.SHUFFLE) {
            shuffle();
        }
        this.playlistMode = playlistMode;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public void setPlayerState(PlayerState playerState) {
        this.playerState = playerState;
    }

    /**
     * Steps back one track in the playing order. Before the first track it wraps to the last only
     * with ALL_TRACKS; with no current track it goes to the first.
     */
    public void movePrevious() {
        move(-1);
    }

    /**
     * Steps on one track in the playing order and returns whether there is a track to play. A
     * track that ended with ONE_TRACK repeat stays current. After the last track it wraps to the
     * first only with ALL_TRACKS; otherwise it stays and returns false.
     */
    public boolean moveNext(MoveReason reason) {
        // The ONE_TRACK stay needs a valid current index; with -1 it falls through to move, which
        // picks the first track.
        if (reason != MoveReason.MANUAL && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return true;
        }
        return move(1);
    }

    private boolean move(int step) {
        // An empty list changes nothing and returns false in both directions.
        if (items.isEmpty()) {
            return false;
        }
        List<Integer> sequence = playOrder();
        int position = sequence.indexOf(currentIndex);
        // A current index not in the order, such as -1, goes to the first of the play order for
        // either step.
        if (position == -1) {
            currentIndex = sequence.get(0);
            return true;
        }
        position += step;
        if (position < 0 || position >= sequence.size()) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            // With 5 tracks, position -1 becomes (-1 + 5) % 5 = 4, the last, and position 5
            // becomes 10 % 5 = 0, the first.
            position = (position + sequence.size()) % sequence.size();
        }
        currentIndex = sequence.get(position);
        return true;
    }

    private List<Integer> playOrder() {
        if (playlistMode == PlaylistMode.SHUFFLE) {
            return order;
        }
        // The SEQUENTIAL order is rebuilt on each call as 0..size-1, so it always matches the
        // current item count.
        Integer[] indices = new Integer[items.size()];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = i;
        }
        return Arrays.asList(indices);
    }

    /**
     * Everything that the list is rebuilt from, as Audio116780_PlaylistManager saves it.
     */
    public JSONObject toJson() throws JSONException {
        JSONArray tracks = new JSONArray();
        for (AudioItem item : items) {
            tracks.put(new JSONObject()
                    .put("path", item.getPath())
                    .put("title", item.getTitle())
                    .put("description", item.getDescription())
                    .put("type", item.getStreamType().name())
                    .put("asset", item.isAsset()));
        }
        // Modes, order and player state are not written here.
        return new JSONObject()
                .put("owner", ownerClassName)
                .put("folder", folder)
                .put("current", currentIndex)
                .put("tracks", tracks);
    }

    public static Playlist fromJson(JSONObject json) throws JSONException {
        JSONArray tracks = json.getJSONArray("tracks");
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < tracks.length(); i++) {
            JSONObject track = tracks.getJSONObject(i);
            // title and description are optional; path, type and asset are required, and getString
            // throws JSONException without them.
            AudioItem item = new AudioItem(track.getString("path"), track.optString("title"),
                    StreamType.valueOf(track.getString("type")), track.getBoolean("asset"));
            item.setDescription(track.optString("description"));
            items.add(item);
        }
        // A rebuilt list starts SEQUENTIAL, OFF and Stopped with an unshuffled order, since those
        // are not in the JSON.
        Playlist playlist = new Playlist(json.getString("owner"), json.optString("folder"), items);
        // Restored as stored, without a range check; an out-of-range value gives no current item
        // and move starts from the first track.
        playlist.setCurrentIndex(json.getInt("current"));
        return playlist;
    }
}
