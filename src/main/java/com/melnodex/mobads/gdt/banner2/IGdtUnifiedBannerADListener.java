/*
 * Banner callbacks: no ad with an error, receipt, exposure, close, click, leaving the app, and an
 * overlay opening or closing.
 */
package com.melnodex.mobads.gdt.banner2;

import com.melnodex.mobads.gdt.IGdtAdError;

public interface IGdtUnifiedBannerADListener {
    void onNoAD(IGdtAdError error);

    void onADReceive();

    void onADExposure();

    void onADClosed();

    void onADClicked();

    void onADLeftApplication();

    void onADOpenOverlay();

    void onADCloseOverlay();
}
