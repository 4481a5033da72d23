/*
 * Stand-in for the Toutiao/Pangle ad SDK (com.bytedance.sdk.openadsdk), which no registry serves.
 * There is no ad service on this machine: every load answers onError "no ad" on the main thread.
 * Creates TTAdNative loaders, each of which answers every request with onError.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdManager {
    static final TTAdManager INSTANCE = new TTAdManager();

    /** Error code and message of the "no ad" answer. */
    public static final int NO_AD_CODE = 20001;
    public static final String NO_AD_MESSAGE = "no ad";

    /**
     * This stub returns a fixed string, while the real SDK reports its own version.
     */
    public String getSDKVersion() {
        return "0.0.0-local";
    }

    public TTAdNative createAdNative(Context context) {
        return new NoAdNative();
    }

    private static final class NoAdNative implements TTAdNative {
        private final Handler handler = new Handler(Looper.getMainLooper());

        private void noAd(final ErrorListener listener) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(NO_AD_CODE, NO_AD_MESSAGE);
                    }
                }
            });
        }

        @Override
        public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
            noAd(listener);
        }

        @Override
        public void loadDrawFeedAd(AdSlot slot, DrawFeedAdListener listener) {
            noAd(listener);
        }

        @Override
        public void loadBannerAd(AdSlot slot, BannerAdListener listener) {
            noAd(listener);
        }

        @Override
        public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
            noAd(listener);
        }

        @Override
        public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) {
            noAd(listener);
        }
    }
}
