/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves. There is no ad
 * service on this machine: every load answers "no ad" (onNoAD) on the main thread.
 * A splash ad: fetching answers onNoAD, so the app goes on at once.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    private final SplashADListener listener;

    /**
     * Ignores fetchDelay, which the SDK uses as its fetch timeout.
     */
    public SplashAD(Activity activity, String appId, String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        AdError.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAD(new AdError());
                }
            }
        });
    }
}
