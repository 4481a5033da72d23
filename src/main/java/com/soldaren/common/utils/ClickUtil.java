/*
 * Debounces taps with one shared timestamp: isFastClick reports true when it is called within 500
 * ms of the previous call.
 */
package com.soldaren.common.utils;

import android.os.SystemClock;

/**
 * 防止快速重复点击
 */
public class ClickUtil {
    private static final long MIN_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // Every call, fast or not, moves the timestamp, so calls at 1000, 1300 and 1900 ms give
        // false, true, false; the very first call is never fast.
        boolean fast = lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
