package com.melnodex.mobads.gdt.nativ;

/**
 * GDT self-rendered native ad loader; results arrive through IGdtNativeADUnifiedListener.
 */
public interface IGdtNativeUnifiedAD {
    /**
     * Nothing is posted until loadData is called.
     */
    void loadData(int count);
}
