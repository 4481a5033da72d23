/*
 * Splash ad listener passed in by SplashActivity.showSplashAd; on failure it hides the ad
 * container and shows the plain splash image, logging no failure event.
 */
package com.soldaren.wallpaper.ui;

import android.view.View;

class SplashAdFailedCallback extends SplashActivity.SplashAdListener {
    final SplashActivity activity;
    
    SplashAdFailedCallback(SplashActivity splashActivity) {
        splashActivity.super();
        this.activity = splashActivity;
    }
    
    @Override
    public void onAdFailed(String error) {
        if (activity.adContainer != null) {
            activity.adContainer.setVisibility(View.GONE);
        }
        activity.showSplashWithoutAd();
    }

    
}
