package com.melnodex.mobads.gdt.banner2;

import android.view.View;

/**
 * GDT banner handed out by the DuoMob ad plugin.
 */
public interface IGdtUnifiedBannerView {
    /**
     * GdtAds returns one blank view, the same one on every call.
     */
    View getView();

    void loadAD();

    void destroy();
}
