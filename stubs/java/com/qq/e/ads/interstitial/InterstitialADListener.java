/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves. There is no ad
 * service on this machine: every load answers "no ad" (onNoAD) on the main thread.
 * Callbacks of an interstitial ad.
 */
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

public interface InterstitialADListener {
    void onADReceive();

    void onNoAD(AdError error);

    void onADOpened();

    void onADExposure();

    void onADClicked();

    void onADLeftApplication();

    void onADClosed();
}
