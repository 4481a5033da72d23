/*
 * Splash ad callbacks for presenting, failing with a message, dismissal and clicks.
 */
package com.melnodex.mobads.baidu;

public interface ISplashAdListener {
    void onAdPresent();

    void onAdFailed(String msg);

    void onAdDismissed();

    void onAdClick();
}
