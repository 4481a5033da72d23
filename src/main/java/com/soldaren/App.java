/*
 * Serves both as the Android Application and as the IRingtoneComponent entry point, keeping
 * process-wide static state. That state is the config, the Application, the main thread id and a
 * synchronized key-value map. onCreate runs init with a default config, and init can also be
 * called with another Application and config; each call overwrites both. init registers a new
 * RingtoneService with RingtoneComponent.Ins after storing that state.
 */
package com.soldaren;

import android.app.Application;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.melnodex.componentbase.ringtone.IRingtoneComponent;
import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.melnodex.componentbase.ringtone.config.RingtoneAppConfig;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.util.CommonUtils;

import java.util.HashMap;

/**
 * Application for the ringtone module. It registers RingtoneService with RingtoneComponent and
 * holds the module config, the host application and the parameters handed between screens.
 */
public class App extends BaseApplicatoin implements IRingtoneComponent {
    private static RingtoneAppConfig config;
    private static Application instance;
    /**
     * Taken from the main looper's thread when the class loads, so it is correct whichever thread
     * loads App.
     */
    private static long mainThreadID = Looper.getMainLooper().getThread().getId();
    /**
     * Guarded by its own lock in setPara and getPara. A repeated key replaces the old value, and
     * an absent key reads as null.
     */
    private static final HashMap<String, Object> paras = new HashMap<>();

    @NonNull
    public static RingtoneAppConfig getConfig() {
        // A null config, whether init was never called or was passed null, is replaced by a
        // default built here, which is why the getter can be @NonNull.
        if (config == null) {
            config = RingtoneConfigFactory.createDefaultConfig();
        }
        return config;
    }

    /**
     * The host application passed to init.
     */
    public static Application getInstance() {
        return instance;
    }

    public static long getMainThreadID() {
        return mainThreadID;
    }

    public static void setPara(String key, Object value) {
        synchronized (paras) {
            paras.put(key, value);
        }
    }

    public static Object getPara(String key) {
        synchronized (paras) {
            return paras.get(key);
        }
    }

    @Override
    public void init(@NonNull Application application, RingtoneAppConfig config) {
        // Stored before commonInit and service registration, so anything those calls read through
        // getConfig or getInstance already sees the new values.
        App.config = config;
        instance = application;
        commonInit(application);
        CommonUtils.setContext(application);
        RingtoneComponent.Ins.setService(new RingtoneService());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // When App itself is the process Application, it initializes the module with itself and a
        // default config.
        init(this, RingtoneConfigFactory.createDefaultConfig());
    }

    private static class RingtoneConfigFactory {
        static RingtoneAppConfig createDefaultConfig() {
            return new RingtoneAppConfig.Builder().build();
        }
    }
}
