/*
 * Stand-in for the Baidu mobile ad SDK (com.baidu.mobad / com.baidu.mobads), which no registry
 * serves. There is no ad service on this machine: every request answers "no ad" on the main thread.
 * Callbacks of an InterstitialAd.
 */
package com.baidu.mobads;

public interface InterstitialAdListener {
    void onAdReady();

    void onAdPresent();

    void onAdClick(InterstitialAd ad);

    void onAdDismissed();

    void onAdFailed(String reason);
}
