/*
 * Stand-in for the Baidu mobile ad SDK (com.baidu.mobad / com.baidu.mobads), which no registry
 * serves. There is no ad service on this machine: every request answers "no ad" on the main thread.
 * Callbacks of a banner AdView.
 */
package com.baidu.mobads;

import org.json.JSONObject;

public interface AdViewListener {
    void onAdReady(AdView adView);

    void onAdShow(JSONObject info);

    void onAdClick(JSONObject info);

    void onAdFailed(String reason);

    void onAdSwitch();

    void onAdClose(JSONObject info);
}
