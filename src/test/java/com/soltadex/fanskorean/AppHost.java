package com.soltadex.fanskorean;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The host's part, as Android plays it for this app: it creates each service that the app starts
 * or binds, hands it the intents and the binder, runs the main looper and waits for background
 * tasks, and stands in for the device's media decoder, which decodes every track as two seconds
 * of sound.
 */
public class AppHost {
    static final int TRACK_MILLISECS = 2000;
    final Application app = RuntimeEnvironment.getApplication();
    final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
    ActivityController<Audio116780> controller;

    public AppHost() {
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLISECS, 0));
        AudioService audioService = service(AudioService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                audioService.onBind(new Intent(app, AudioService.class)));
    }

    /** Starts the launcher activity as Android would and lets everything it sets going settle. */
    public Audio116780 start() {
        controller = Robolectric.buildActivity(Audio116780.class).setup();
        settle();
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        Service service = services.get(type);
        if (service == null) {
            service = Robolectric.buildService(type).create().get();
            services.put(type, service);
        }
        return (T) service;
    }

    /**
     * Runs the main looper, delivers started intents and waits for background tasks until nothing
     * is left to do, or 10 seconds have passed.
     */
    public void settle() {
        long end = System.currentTimeMillis() + 10000;
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                quiet = 0;
                try {
                    Class<? extends Service> type = Class.forName(intent.getComponent().getClassName())
                            .asSubclass(Service.class);
                    Service service = service(type);
                    service.onStartCommand(intent, 0, 1);
                    if (shadowOf(service).isStoppedBySelf()) {
                        service.onDestroy();
                        services.remove(type);
                    }
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                // A task handed to a waiting pool thread counts as active only once that thread
                // wakes, so everything must look idle on several checks in a row.
                boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                        && shadowOf(Looper.getMainLooper()).isIdle();
                quiet = idle ? quiet + 1 : 0;
                if (quiet > 5) return;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
