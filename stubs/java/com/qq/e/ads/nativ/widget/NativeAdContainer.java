/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves. There is no ad
 * service on this machine: every load answers "no ad" (onNoAD) on the main thread.
 * The container a native ad is bound to; a plain FrameLayout.
 */
package com.qq.e.ads.nativ.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdContainer extends FrameLayout {
    public NativeAdContainer(Context context) {
        super(context);
    }

    public NativeAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
