/*
 * Outcome of a self-rendered native load: the loaded ad list, or an error.
 */
package com.melnodex.mobads.gdt.nativ;

import com.melnodex.mobads.gdt.IGdtAdError;

import java.util.List;

public interface IGdtNativeADUnifiedListener {
    void onADLoaded(List<IGdtNativeUnifiedADData> adDataList);

    void onNoAD(IGdtAdError error);
}
