package com.belrolia.mengliao;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the services the app starts, as Android would and Robolectric does not: one instance a service class,
 * created on its first start, each started intent handed to its onStartCommand, destroyed when it stops itself
 * (at the main looper's next turn) or is stopped.
 */
public final class StartedServices {
    /**
     * Keyed by class name, so there is one instance per service class, as on Android.
     */
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    /**
     * Start ids rise across all services from 1 and are never reused.
     */
    private int startId;

    /** Delivers every intent started since the last call; true, so that it can stand in a wait's condition. */
    @SuppressWarnings("unchecked")
    public boolean run() {
        for (Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); intent != null;
                intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = running.get(name);
            if (service == null) {
                try {
                    // Created on the first start only. Later starts reuse the instance.
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name)).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError("no service " + name, e);
                }
                running.put(name, service);
            }
            service.withIntent(intent).startCommand(0, ++startId);
            // Removed from running at once, so a start later in the same run creates a new
            // instance.
            if (Shadows.shadowOf(service.get()).isStoppedBySelf()) {
                // Android destroys it after the start command has returned, on the main thread
                new Handler(Looper.getMainLooper()).post(running.remove(name)::destroy);
            }
        }
        // Stopped services are destroyed at once. Stopping one that is not running is ignored.
        for (Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService(); intent != null;
                intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) {
            ServiceController<? extends Service> service = running.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        return true;
    }

    /** Destroys the services still running (the app's process ends). */
    public void stopAll() {
        for (ServiceController<? extends Service> service : running.values()) {
            service.destroy();
        }
        // Cleared so the next test starts with no service.
        running.clear();
    }
}
