package com.soltadex.fanskorean;

import android.content.Context;
import android.content.Intent;

/**
 * The action bar's share item, named in audio_list_options_menu. a(String) sets the share history
 * file and a(Intent) the intent to share.
 */
public class ShareActionProvider extends com.actionbarsherlock.widget.ShareActionProvider {

    public ShareActionProvider(Context context) {
        super(context);
    }

    public void a(String shareHistoryFileName) {
        setShareHistoryFileName(shareHistoryFileName);
    }

    public void a(Intent shareIntent) {
        setShareIntent(shareIntent);
    }
}
