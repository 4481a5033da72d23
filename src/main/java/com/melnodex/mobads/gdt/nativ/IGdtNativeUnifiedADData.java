/*
 * One self-rendered native ad: its text, image URLs, pattern type and app flag, plus binding into
 * a NativeAdContainer and an event listener.
 */
package com.melnodex.mobads.gdt.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

/**
 * One GDT self-rendered native ad.
 */
public interface IGdtNativeUnifiedADData {
    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImgUrl();

    int getAdPatternType();

    boolean isAPP();

    /**
     * logoParams places the logo, and clickViews lists the views that count as ad clicks.
     */
    void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams, List<View> clickViews);

    void setNativeAdEventListener(IGdtNativeADEventListener listener);
}
