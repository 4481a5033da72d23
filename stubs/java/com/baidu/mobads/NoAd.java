/*
 * Stand-in for the Baidu mobile ad SDK (com.baidu.mobad / com.baidu.mobads), which no registry
 * serves. There is no ad service on this machine: every request answers "no ad" on the main thread.
 * Posts the "no ad" answers on the main thread.
 */
package com.baidu.mobads;

import android.os.Handler;
import android.os.Looper;

public final class NoAd {
    public static final String MESSAGE = "no ad";

    private NoAd() {
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
