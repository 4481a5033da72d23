package com.melnodex.mobads.baidu;

import android.app.Activity;

/**
 * Baidu interstitial ad handed out by the DuoMob ad plugin.
 */
public interface IInterstitialAd {
    /**
     * BaiduAds reads the listener when the posted failure runs, not when loadAd is called.
     */
    void setListener(IInterstitialAdListener listener);

    void loadAd();

    boolean isAdReady();

    void showAd(Activity activity);
}
