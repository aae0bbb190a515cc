/*
 * Fluent builder: setters store the context, asset folder, modes and owner name, and build lists
 * the folder through AssetManager, turning each file into an asset AudioItem of type FILE. Nothing
 * is read until build, so setters can be called in any order, but context and assetPath must be
 * set by then.
 */
package com.soltadex.fanskorean;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the playlist of the tracks bundled in an asset folder. Each file becomes an asset track
 * titled by its name without the extension; Audio116780_PlaylistManager expands the titles later.
 */
public class PlaylistBuilder {
    private Context context;
    private String assetPath;
    private ExpandMode expandMode;
    /**
     * Defaults used when the mode setters are not called.
     */
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String ownerClassName;

    public PlaylistBuilder(Context context) {
        this.context = context;
    }

    public PlaylistBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public PlaylistBuilder setAssetPath(String assetPath) {
        this.assetPath = assetPath;
        return this;
    }

    public PlaylistBuilder setExpandMode(ExpandMode expandMode) {
        this.expandMode = expandMode;
        return this;
    }

    public PlaylistBuilder setPlaylistMode(PlaylistMode playlistMode) {
        this.playlistMode = playlistMode;
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    public PlaylistBuilder setOwnerClassName(String ownerClassName) {
        this.ownerClassName = ownerClassName;
        return this;
    }

    /**
     * Returns null when the asset folder cannot be listed or holds no track.
     */
    public Playlist build() {
        List<AudioItem> items = new ArrayList<AudioItem>();
        // With any other expand mode, including null, no files are listed and build returns null.
        if (expandMode == ExpandMode.AUTOMATIC) {
            try {
                String[] files = context.getAssets().list(assetPath);
                // Sorted by name so the track order does not depend on the order AssetManager
                // lists files in.
                Arrays.sort(files);
                for (String file : files) {
                    // Title example: 01 Intro.mp3 gives 01 Intro; a name whose only dot is its
                    // first character, like .nomedia, keeps the whole name.
                    int dot = file.lastIndexOf('.');
                    // The path is the bare file name; the folder is kept on the playlist instead.
                    items.add(new AudioItem(file, dot > 0 ? file.substring(0, dot) : file, StreamType.FILE, true));
                }
            } catch (IOException e) {
                return null;
            }
        }
        if (items.isEmpty()) {
            return null;
        }
        Playlist playlist = new Playlist(ownerClassName, assetPath, items);
        // A new list starts SEQUENTIAL, so choosing SHUFFLE here shuffles the order at once.
        playlist.setPlaylistMode(playlistMode);
        playlist.setRepeatMode(repeatMode);
        return playlist;
    }
}
