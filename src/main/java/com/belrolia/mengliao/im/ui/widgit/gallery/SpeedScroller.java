/*
 * Ignores the duration callers ask for and scrolls over mDuration milliseconds (1500 by default),
 * so swipes and programmatic page changes take equal time.
 */
package com.belrolia.mengliao.im.ui.widgit.gallery;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 固定滚动时长的Scroller，ClipViewPager用它放慢翻页
 */
public class SpeedScroller extends Scroller {
    private int mDuration = 1500;

    public SpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setmDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is dropped in favour of mDuration.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
