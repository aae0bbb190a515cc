package com.soltadex.fanskorean;

// SKELETON
public class StreamMetadataCallback {
    public StreamMetadataCallback(Audio116780 activity, AudioItem item) { }
    
}
