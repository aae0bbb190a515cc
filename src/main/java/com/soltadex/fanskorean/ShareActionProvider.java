package com.soltadex.fanskorean;

import android.content.Context;
import android.content.Intent;

// SKELETON
public class ShareActionProvider extends com.actionbarsherlock.widget.ShareActionProvider {
    public ShareActionProvider(Context context) { super(context); }
    public void a(String name) { setShareHistoryFileName(name); }
    public void a(Intent intent) { setShareIntent(intent); }
}
