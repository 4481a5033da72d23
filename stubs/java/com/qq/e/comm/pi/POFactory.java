/*
 * Stand-in for the Tencent GDT ad SDK's plugin-object factory (com.qq.e.comm.pi.POFactory), which
 * no registry serves. The SDK loads its ad implementations through it; there is no ad plugin on
 * this machine, so there is no implementation of it here and callers get none to work with.
 */
package com.qq.e.comm.pi;

import android.content.Context;

public interface POFactory {
    /** The implementation behind a unified interstitial ad, typed as the caller's field. */
    <T> T getUnifiedInterstitialADDelegate(Context context, String posId, Object listener, Object option);
}
