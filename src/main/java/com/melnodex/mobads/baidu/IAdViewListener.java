package com.melnodex.mobads.baidu;

import org.json.JSONObject;

/**
 * Banner callbacks of the DuoMob Baidu plugin.
 */
public interface IAdViewListener {
    void onAdSwitch();

    void onAdShow(JSONObject info);

    void onAdReady(IAdView adView);

    /**
     * BaiduAds posts this on the main thread with the reason "no ad".
     */
    void onAdFailed(String reason);

    void onAdClose(JSONObject info);

    void onAdClick(JSONObject info);
}
