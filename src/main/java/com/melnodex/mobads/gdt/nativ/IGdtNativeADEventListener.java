/*
 * Events of one bound self-rendered ad: exposure, click, error and status change.
 */
package com.melnodex.mobads.gdt.nativ;

import com.melnodex.mobads.gdt.IGdtAdError;

public interface IGdtNativeADEventListener {
    void onADExposed();

    void onADClicked();

    void onADError(IGdtAdError error);

    void onADStatusChanged();
}
