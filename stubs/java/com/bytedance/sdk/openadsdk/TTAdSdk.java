/*
 * Stand-in for the Toutiao/Pangle ad SDK (com.bytedance.sdk.openadsdk), which no registry serves.
 * There is no ad service on this machine: every load answers onError "no ad" on the main thread.
 * Entry point: init keeps the config, getAdManager hands out the one TTAdManager.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static TTAdConfig sConfig;

    private TTAdSdk() {
    }

    public static TTAdManager init(Context context, TTAdConfig config) {
        sConfig = config;
        return getAdManager();
    }

    public static TTAdManager getAdManager() {
        return TTAdManager.INSTANCE;
    }
}
