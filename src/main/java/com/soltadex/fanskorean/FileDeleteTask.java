package com.soltadex.fanskorean;

import android.os.AsyncTask;

// SKELETON
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    public FileDeleteTask(FileDeleteCallback c) { }
    @Override protected Boolean doInBackground(String... p) { return false; }
}
