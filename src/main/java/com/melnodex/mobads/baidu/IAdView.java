package com.melnodex.mobads.baidu;

import android.view.View;

/**
 * Baidu banner view handed out by the DuoMob ad plugin.
 */
public interface IAdView {
    /**
     * BaiduAds returns a blank view here, never null.
     */
    View getAdView();

    void destroy();
}
