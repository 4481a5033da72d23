/*
 * A Scroller whose startScroll calls all run for the one duration given at construction, ignoring
 * any duration a caller passes.
 */
package com.belrolia.mengliao.im.ui.widgit.banner;

import android.content.Context;
import android.widget.Scroller;

public class BGABannerScroller extends Scroller {

    private int mDuration = 1000;

    public BGABannerScroller(Context context, int duration) {
        super(context);
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The caller's duration argument is dropped and mDuration is used instead.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
