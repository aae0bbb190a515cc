package com.soltadex.fanskorean;

import android.os.Parcel;
import android.os.Parcelable;

// SKELETON
public class AudioCacheMap implements AudioCacheStore, Parcelable {
    public static final AudioCacheMap EMPTY = new AudioCacheMap();
    public void setListener(CacheListener l) { }
    public CacheItem getItem(String u) { return CacheItem.empty(); }
    public String getCacheDirectory() { return ""; }
    public boolean contains(String u) { return false; }
    public boolean isCached(String u) { return false; }
    public void setProgress(String u, int p) { }
    public CacheStatus getStatus(String u) { return CacheStatus.NONE; }
    public void setStatus(String u, CacheStatus s) { }
    public void setStatus(String u, int p, CacheStatus s) { }
    public String getFilePath(String u) { return ""; }
    public void setFilePath(String u, String t) { }
    public String getTempPath(String u) { return ""; }
    public String createFilePath(String u) { return ""; }
    public void setCached(String u, boolean v) { }
    public void setResumePosition(String u, int p) { }
    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel out, int flags) { }
    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        public AudioCacheMap createFromParcel(Parcel in) { return new AudioCacheMap(); }
        public AudioCacheMap[] newArray(int n) { return new AudioCacheMap[n]; }
    };
}
