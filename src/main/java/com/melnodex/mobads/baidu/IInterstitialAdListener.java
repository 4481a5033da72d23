/*
 * Interstitial lifecycle callbacks; onAdClick hands back the ad that was clicked.
 */
package com.melnodex.mobads.baidu;

public interface IInterstitialAdListener {
    void onAdReady();

    void onAdPresent();

    void onAdFailed(String reason);

    void onAdDismissed();

    void onAdClick(IInterstitialAd interstitialAd);
}
