package com.soltadex.fanskorean;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// SKELETON
public class SetRingtoneService extends Service {
    @Override public IBinder onBind(Intent intent) { return null; }
}
