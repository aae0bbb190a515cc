package com.soltadex.fanskorean;

// SKELETON
public class FileMetadataCallback {
    public FileMetadataCallback(Audio116780 activity, AudioItem item) { }
    
}
