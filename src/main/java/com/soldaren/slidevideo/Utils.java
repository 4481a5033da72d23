/*
 * Main thread helpers built on one lazily created Handler bound to the main Looper. Callers can
 * check the current thread, run or post work on the UI thread, and schedule or cancel delayed
 * runnables.
 */
package com.soldaren.slidevideo;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

public class Utils {
    public static Handler mHandler;

    private static Handler getMainHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static boolean postDelayed(Runnable runnable, long delayMillis) {
        return getMainHandler().postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        getMainHandler().removeCallbacks(runnable);
    }

    /**
     * Runs at once when already on the main thread, so the work is done before this returns. From
     * any other thread it is queued and the call returns immediately.
     */
    public static void runOnUiThread(@NonNull Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }
}
