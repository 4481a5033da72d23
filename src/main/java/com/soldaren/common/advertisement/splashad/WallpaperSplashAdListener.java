/*
 * Callbacks a splash ad fires on failure, showing, dismissal and click.
 */
package com.soldaren.common.advertisement.splashad;

/**
 * 开屏广告监听器
 */
public interface WallpaperSplashAdListener {
    void onAdFailed(String msg);
    void onAdPresent();
    void onAdDismissed();
    void onAdClick();
}
