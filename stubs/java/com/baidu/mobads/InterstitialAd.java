/*
 * Stand-in for the Baidu mobile ad SDK (com.baidu.mobad / com.baidu.mobads), which no registry
 * serves. There is no ad service on this machine: every request answers "no ad" on the main thread.
 * An interstitial ad that is never ready.
 */
package com.baidu.mobads;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

public class InterstitialAd {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, AdSize size, String adPlaceId) {
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public boolean isAdReady() {
        return false;
    }

    public void loadAdForVideoApp(int width, int height) {
        NoAd.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailed(NoAd.MESSAGE);
                }
            }
        });
    }

    public void showAdInParentForVideoApp(Activity activity, RelativeLayout parent) {
    }

    public void destroy() {
        listener = null;
    }
}
