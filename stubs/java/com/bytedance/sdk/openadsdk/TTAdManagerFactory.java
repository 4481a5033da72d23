/*
 * Stand-in for the Toutiao/Pangle ad SDK (com.bytedance.sdk.openadsdk), which no registry serves.
 * There is no ad service on this machine: every load answers onError "no ad" on the main thread.
 * The older way to reach the TTAdManager.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdManagerFactory {
    private TTAdManagerFactory() {
    }

    public static TTAdManager getInstance(Context context) {
        return TTAdManager.INSTANCE;
    }
}
