/*
 * Callbacks a banner ad fires on failure, showing, dismissal and click.
 */
package com.soldaren.common.advertisement.bannerad;

public interface IBannerAdListener {
    void onAdFailed(String msg);
    void onAdPresent();
    void onAdDismissed();
    void onAdClick();
}
