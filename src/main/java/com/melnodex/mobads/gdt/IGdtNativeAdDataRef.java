/*
 * One native ad's title, description, icon and image URLs, pattern type and app flag, with
 * exposure and click reporting against a view.
 */
package com.melnodex.mobads.gdt;

import android.view.View;

/**
 * One GDT native ad.
 */
public interface IGdtNativeAdDataRef {
    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImgUrl();

    int getAdPatternType();

    boolean isAPP();

    void onExposured(View view);

    void onClicked(View view);
}
