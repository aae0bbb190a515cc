/*
 * Plays the Android host for tests. The constructor routes AsyncTasks to a thread pool, counts
 * them in pendingTasks, and gives every media source a fixed duration. It creates AudioService and
 * registers its binder. settle then loops: it idles the main looper, destroys services that
 * stopped themselves, and delivers one started intent at a time to the cached service instance. It
 * stops once no intent, no background task and no looper work is left. start and close wrap the
 * activity's lifecycle around settle.
 */
package com.soltadex.fanskorean;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The host's part, as Android plays it for this app: it creates each service that the app starts
 * or binds, hands it the intents and the binder, runs the main looper, runs AsyncTasks on background threads and
 * waits for them, and stands in for the device's media decoder, which decodes every track as two seconds
 * of sound. Managed dialogs behave as on Android (robolectric.properties installs ManagedDialogs).
 */
public class AppHost {
    /**
     * Duration in milliseconds reported for every media source the player opens.
     */
    static final int TRACK_MILLISECS = 2000;
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * One live instance per service class, reused for every start until destroyStoppedServices
     * drops it.
     */
    final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
    /**
     * The id of the latest start per class, which stopSelf(int) is compared against.
     */
    final Map<Class<?>, Integer> startIds = new HashMap<Class<?>, Integer>();
    /**
     * Incremented before the task is queued and decremented only after it has run, so settle never
     * sees zero while a task is waiting or running.
     */
    final AtomicInteger pendingTasks = new AtomicInteger();
    final ExecutorService workers = Executors.newCachedThreadPool();
    ActivityController<Audio116780> controller;

    public AppHost() {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            pendingTasks.incrementAndGet();
            workers.execute(() -> {
                try {
                    task.run();
                } finally {
                    // Decremented after run returns, by which point the task has already posted
                    // its result to the main looper. When the count reaches zero, that post keeps
                    // the looper non-idle and settle keeps going.
                    pendingTasks.decrementAndGet();
                }
            });
        });
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLISECS, 0));
        AudioService audioService = service(AudioService.class);
        // Registering the binder of the instance made here means the activity's bindService
        // connects to the same object that service(AudioService.class) returns.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                audioService.onBind(new Intent(app, AudioService.class)));
    }

    /**
     * Starts the launcher activity as Android would, after closing the one started before, and lets
     * everything it sets going settle.
     */
    public Audio116780 start() {
        // Closing first means each start begins with a fresh activity and no earlier one still
        // running.
        close();
        // setup drives the activity through create, start, resume and visible, as a launch does.
        controller = Robolectric.buildActivity(Audio116780.class).setup();
        // Lets loads, bindings and starts set going during launch finish before the test reads the
        // activity.
        settle();
        return controller.get();
    }

    /** Closes the activity, if one is open, as the back key does. */
    public void close() {
        if (controller != null) {
            // Drives pause, stop and destroy in Android's order, then settles so services that
            // stop in response are destroyed.
            controller.pause().stop().destroy();
            controller = null;
            settle();
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        Service service = services.get(type);
        if (service == null) {
            // Built and created once. A later start goes to this instance until it stops itself
            // and is dropped.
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
        // Ten-second cap so work that keeps arriving cannot hold a test forever.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            destroyStoppedServices();
            // One intent per pass; the loop idles the looper again before the next one, so effects
            // of each start run in order.
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                try {
                    Class<? extends Service> type = Class.forName(intent.getComponent().getClassName())
                            .asSubclass(Service.class);
                    Service service = service(type);
                    // Start ids count up per class from 1: the first start gets 1, the second 2,
                    // and so on.
                    int startId = startIds.merge(type, 1, Integer::sum);
                    service.onStartCommand(intent, 0, startId);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            } else if (pendingTasks.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            } else {
                try {
                    // Waits briefly for background threads instead of spinning.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // An interrupt ends settling early rather than throwing.
                    return;
                }
            }
        }
    }

    /** A service that stopped itself after its last start is destroyed, as Android does. */
    private void destroyStoppedServices() {
        // The keys are copied first because the loop removes entries from the map.
        for (Class<?> type : services.keySet().toArray(new Class<?>[0])) {
            Service service = services.get(type);
            int stopId = shadowOf(service).getStopSelfId();
            // A stopSelf() without an id, recorded as 0 or less, always stops the service. A
            // stopSelf(startId) stops it only if the id is the latest start, so a request that
            // arrived later keeps the service alive.
            if (shadowOf(service).isStoppedBySelf() && (stopId <= 0 || stopId == startIds.get(type))) {
                service.onDestroy();
                services.remove(type);
                startIds.remove(type);
            }
        }
    }

    /** Android's managed dialogs; Robolectric's own neither re-prepare nor dismiss on remove. */
    @Implements(Activity.class)
    public static class ManagedDialogs extends ShadowActivity {
        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            // The Direct call runs Activity's own showDialog, so onPrepareDialog runs as it does
            // on a device.
            return reflector(Real.class, realActivity).showDialog(id, args);
        }

        @Implementation
        protected void removeDialog(int id) {
            // Runs Activity's own removeDialog, which dismisses the dialog and forgets it, so the
            // next showDialog creates it again.
            reflector(Real.class, realActivity).removeDialog(id);
        }

        @ForType(Activity.class)
        interface Real {
            @Direct
            boolean showDialog(int id, Bundle args);

            @Direct
            void removeDialog(int id);
        }
    }
}
