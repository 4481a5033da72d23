/*
 * Splash callbacks, including a countdown tick in milliseconds left and an exposure event.
 */
package com.melnodex.mobads.gdt.splash;

import com.melnodex.mobads.gdt.IGdtAdError;

public interface IGdtSplashAdListener {
    void onADDismissed();

    void onNoAD(IGdtAdError error);

    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);

    void onADExposure();
}
