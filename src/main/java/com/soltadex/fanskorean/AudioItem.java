/*
 * Describes one playable track and carries it between components as a Parcelable. The path and the
 * asset flag are fixed at construction and decide how a track is opened: getAssetPath for bundled
 * tracks, hasLink for http(s) ones. Title, description and stream type can be changed later.
 * Artist, album and year have no setters and get values only when an item is rebuilt from a
 * parcel.
 */
package com.soltadex.fanskorean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The path is a file name in the playlist's asset folder for a bundled
 * track, a file path, or an http(s) URL; a URL path is the track's link.
 */
public class AudioItem implements Parcelable {
    private String title;
    /**
     * Final, so isSame and the parcel always see the path given at construction.
     */
    private final String path;
    private String artist;
    private String album;
    private String year;
    private String description;
    private StreamType streamType;
    /**
     * An asset item never counts as linked, even if its path starts with http.
     */
    private final boolean asset;

    public AudioItem(String path, String title, StreamType streamType, boolean asset) {
        this.path = path;
        this.title = title;
        this.streamType = streamType;
        this.asset = asset;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public StreamType getStreamType() {
        return streamType;
    }

    public void setStreamType(StreamType streamType) {
        this.streamType = streamType;
    }

    public boolean isAsset() {
        return asset;
    }

    /**
     * Where a bundled track lies in the assets: its path relative to the playlist folder, for
     * example folder "f" and file "a.wav" give "f/a.wav".
     */
    public String getAssetPath(String folder) {
        // A null or empty folder leaves the path unchanged, so "a.wav" stays "a.wav".
        return folder != null && !"".equals(folder) ? folder + "/" + path : path;
    }

    public boolean hasLink() {
        return !asset && path != null && (path.startsWith("http://") || path.startsWith("https://"));
    }

    /**
     * Only a linked track that is not live can be downloaded into the cache.
     */
    public boolean isDownloadable() {
        return hasLink() && !streamType.isLive();
    }

    /**
     * True for the same object, or two items with the same path and title. Null is never the same.
     */
    public static boolean isSame(AudioItem a, AudioItem b) {
        // For example, two distinct items with path "x.mp3" and null titles on both are the same.
        // An item with a null path is never the same as a different object.
        return a == b || a != null && b != null && a.path != null && a.path.equals(b.path)
                && (a.title == null ? b.title == null : a.title.equals(b.title));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(path);
        out.writeString(title);
        // Written by enum name and restored with StreamType.valueOf.
        out.writeString(streamType.name());
        out.writeInt(asset ? 1 : 0);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
        out.writeString(description);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so path, title, type and asset flag are
            // read in the order writeToParcel wrote them. The four optional strings follow.
            AudioItem item = new AudioItem(in.readString(), in.readString(),
                    StreamType.valueOf(in.readString()), in.readInt() != 0);
            item.artist = in.readString();
            item.album = in.readString();
            item.year = in.readString();
            item.description = in.readString();
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
