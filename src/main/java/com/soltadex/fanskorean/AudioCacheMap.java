/*
 * Keeps cache entries keyed by remote URI in a HashMap and implements AudioCacheStore over it.
 * Reads go through getItem, which returns an empty item without storing it, so contains stays
 * false. Every setter goes through entry, which stores an item first. writeToParcel and CREATOR
 * must keep the same field order for a map to survive a save and a load.
 */
package com.soltadex.fanskorean;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache as a map from remote URI to CacheItem. Setting anything on a URI that has no
 * entry creates one. Status changes are passed to the listener. Cached files go to the folder
 * "audio_cache" in the app's external files dir; the map travels to AudioCacheSaver and back from
 * AudioCacheLoader as a Parcelable.
 */
public class AudioCacheMap implements AudioCacheStore, Parcelable {
    /**
     * A shared instance, created with no entries and no listener.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap();
    private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    /**
     * Built for each instance from the external storage root and fixed at construction.
     */
    private final String cacheDirectory = new File(Environment.getExternalStorageDirectory(),
            "Android/data/com.soltadex.fanskorean/files/audio_cache").getAbsolutePath();
    /**
     * The listener is not parcelled, so a map rebuilt by CREATOR has none until setListener is
     * called.
     */
    private CacheListener listener;

    /**
     * Returns the entry for fromUri, creating it when there is none.
     */
    private CacheItem entry(String fromUri) {
        CacheItem item = items.get(fromUri);
        if (item == null) {
            item = CacheItem.empty();
            items.put(fromUri, item);
        }
        return item;
    }

    @Override
    public void setListener(CacheListener l) {
        listener = l;
    }

    @Override
    public CacheItem getItem(String fromUri) {
        CacheItem item = items.get(fromUri);
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public String getCacheDirectory() {
        return cacheDirectory;
    }

    @Override
    public boolean contains(String fromUri) {
        return items.containsKey(fromUri);
    }

    @Override
    public boolean isCached(String fromUri) {
        return getItem(fromUri).cached;
    }

    @Override
    public void setProgress(String fromUri, int progress) {
        entry(fromUri).progress = progress;
    }

    @Override
    public CacheStatus getStatus(String fromUri) {
        return getItem(fromUri).status;
    }

    @Override
    public void setStatus(String fromUri, CacheStatus status) {
        entry(fromUri).status = status;
        // The listener is told after the new status is stored, so reading the status inside the
        // callback gives the new value.
        if (listener != null) listener.onStatusChanged(fromUri, status);
    }

    @Override
    public void setStatus(String fromUri, int progress, CacheStatus status) {
        // Progress is set first, so a listener called from setStatus already sees the new
        // progress.
        setProgress(fromUri, progress);
        setStatus(fromUri, status);
    }

    /**
     * Returns "" for a URI without a file, never null.
     */
    @Override
    public String getFilePath(String fromUri) {
        return getItem(fromUri).filePath;
    }

    @Override
    public void setFilePath(String fromUri, String toPath) {
        entry(fromUri).filePath = toPath;
    }

    /**
     * The file a download is written to before it is complete, beside the cached file.
     */
    @Override
    public String getTempPath(String fromUri) {
        // For example, a createFilePath ending in "_song.mp3" gives a temp path ending in
        // "_song.mp3.tmp" in the same folder.
        return createFilePath(fromUri) + ".tmp";
    }

    /**
     * Names the file after the URI's hash code and its last segment, so "http://a/b/song.mp3"
     * gives for example ".../audio_cache/5f3a2c1b_song.mp3".
     */
    @Override
    public String createFilePath(String fromUri) {
        // lastIndexOf gives -1 for a URI with no slash, so the whole URI becomes the name. A URI
        // ending in a slash gives an empty name after the underscore.
        String name = fromUri.substring(fromUri.lastIndexOf('/') + 1);
        // The hex hash prefix keeps two URIs that share a last segment apart in the one folder,
        // unless their hash codes match.
        return new File(cacheDirectory, Integer.toHexString(fromUri.hashCode()) + "_" + name).getAbsolutePath();
    }

    @Override
    public void setCached(String fromUri, boolean value) {
        entry(fromUri).cached = value;
    }

    @Override
    public void setResumePosition(String fromUri, int position) {
        entry(fromUri).resumePosition = position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the number of entries, then each URI with its item. The listener is not written.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The count comes first because CREATOR loops that many times, and every field below is
        // read back in exactly this order.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            CacheItem item = e.getValue();
            out.writeString(e.getKey());
            // The status is written by its enum name and rebuilt with CacheStatus.valueOf.
            out.writeString(item.status.name());
            out.writeInt(item.progress);
            out.writeString(item.filePath);
            out.writeInt(item.cached ? 1 : 0);
            out.writeInt(item.resumePosition);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            // The loop counts down from the written size, so a count of 0 gives an empty map.
            for (int n = in.readInt(); n > 0; n--) {
                // entry both creates and returns the item, so a URI that appears twice ends up as
                // one entry holding the later values.
                CacheItem item = map.entry(in.readString());
                item.status = CacheStatus.valueOf(in.readString());
                item.progress = in.readInt();
                item.filePath = in.readString();
                item.cached = in.readInt() != 0;
                item.resumePosition = in.readInt();
            }
            return map;
        }

        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
