/*
 * Schedules a Runnable on the main thread's Looper after a delay and hands back the Handler so the
 * caller can cancel it.
 */
package com.soldaren.common.utils;

import android.os.Handler;
import android.os.Looper;

public class TimeUtil {
    private TimeUtil() {
    }


    public static Handler postDelay(Runnable runnable, long delayMillis) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(runnable, delayMillis);
        return handler;
    }
}
