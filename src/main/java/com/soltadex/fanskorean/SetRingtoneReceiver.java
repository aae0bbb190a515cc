package com.soltadex.fanskorean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for the RINGTONE_SET and ERROR broadcasts; onReceive does nothing.
 */
public class SetRingtoneReceiver extends BroadcastReceiver {

    final Audio116780 activity;

    public SetRingtoneReceiver(Audio116780 context) {
        super();
        activity = context;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Both the success and the error broadcast are currently ignored.
    }

}
