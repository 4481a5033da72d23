/*
 * Native loader callbacks: a list of loaded ads, per-ad status changes or errors, or no ad.
 */
package com.melnodex.mobads.gdt;

import java.util.List;

public interface IGdtNativeAdListener {
    void onADLoaded(List<IGdtNativeAdDataRef> list);

    void onADStatusChanged(IGdtNativeAdDataRef adDataRef);

    void onADError(IGdtNativeAdDataRef adDataRef, IGdtAdError error);

    void onNoAD(IGdtAdError error);
}
