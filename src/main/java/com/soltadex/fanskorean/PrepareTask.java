package com.soltadex.fanskorean;

import android.os.AsyncTask;

// SKELETON
public class PrepareTask extends AsyncTask<Void, Void, Void> {
    @Override protected Void doInBackground(Void... params) { return null; }
}
