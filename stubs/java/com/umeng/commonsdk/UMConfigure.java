/*
 * Stand-in for Umeng's common SDK (com.umeng.commonsdk.UMConfigure), which no registry serves.
 * It keeps the init state and settings in memory on this machine; nothing is sent anywhere.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;

    private static final String TAG = "UMConfigure";
    private static volatile boolean sInited;
    private static volatile boolean sLogEnabled;
    private static volatile boolean sEncryptEnabled;
    private static volatile boolean sProcessEvent;
    private static volatile Context sContext;

    public static boolean getInitStatus() {
        return sInited;
    }

    public static void preInit(Context context, String appKey, String channel) {
        if (context != null) {
            sContext = context.getApplicationContext();
        }
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        if (context != null) {
            sContext = context.getApplicationContext();
        }
        sInited = true;
        if (sLogEnabled) {
            Log.d(TAG, "init appKey=" + appKey + " channel=" + channel + " deviceType=" + deviceType);
        }
    }

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static boolean isDebugLog() {
        return sLogEnabled;
    }

    /**
     * Only stored here; Umeng encrypts the data it sends when enabled.
     */
    public static void setEncryptEnabled(boolean enabled) {
        sEncryptEnabled = enabled;
    }

    public static void setProcessEvent(boolean enabled) {
        sProcessEvent = enabled;
    }

    /** The context given to init/preInit, or null before either. */
    public static Context getContext() {
        return sContext;
    }
}
