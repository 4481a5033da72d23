package com.melnodex.mobads.gdt.splash;

import android.view.ViewGroup;

/**
 * GDT splash ad handed out by the DuoMob ad plugin.
 */
public interface IGdtSplashAd {
    /**
     * GdtAds leaves the container empty and only posts onNoAD.
     */
    void fetchAndShowIn(ViewGroup container);
}
