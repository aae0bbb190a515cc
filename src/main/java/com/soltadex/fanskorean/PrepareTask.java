package com.soltadex.fanskorean;

import android.os.AsyncTask;

/**
 * Background preparation the activity cancels in onStop. Nothing in the app starts one, so it
 * has no work of its own.
 */
public abstract class PrepareTask extends AsyncTask<Void, Void, Void> {
}
