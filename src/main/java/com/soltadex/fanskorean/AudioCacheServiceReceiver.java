/*
 * Broadcast receiver with an Audio116780 field that it does not read; its onReceive body is empty,
 * so a delivered intent changes no state.
 */
package com.soltadex.fanskorean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio116780 activity;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Cache broadcasts are currently ignored.
    }
}
