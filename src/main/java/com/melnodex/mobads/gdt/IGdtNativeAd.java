package com.melnodex.mobads.gdt;

/**
 * GDT native ad loader; results arrive through IGdtNativeAdListener.
 */
public interface IGdtNativeAd {
    /**
     * GdtAds answers any count with a single onNoAD.
     */
    void loadAD(int count);
}
