/*
 * Sorts each page by its scroll offset. Pages off-screen on either side share handleInvisiblePage,
 * and pages that overlap the centre go to the left or right handler by the sign of the offset. The
 * static getPageTransformer returns a DefaultPageTransformer for a TransitionEffect.
 */
package com.belrolia.mengliao.im.ui.widgit.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 轮播翻页效果的基类：按页的位置分给三个处理方法
 */
public abstract class BGAPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        // Offset 0 is the centred page and each unit is one page width, so below -1 the page lies
        // wholly off-screen to the left.
        if (position < -1.0f) {
            handleInvisiblePage(view, position);
        } else if (position <= 0.0f) {
            // Covers [-1, 0], e.g. -0.3 for a page sliding out to the left; exactly 0 lands here,
            // not in handleRightPage.
            handleLeftPage(view, position);
        } else if (position <= 1.0f) {
            // Covers (0, 1], e.g. 0.4 for a page coming in from the right.
            handleRightPage(view, position);
        } else {
            handleInvisiblePage(view, position);
        }
    }

    public abstract void handleInvisiblePage(View view, float position);

    public abstract void handleLeftPage(View view, float position);

    public abstract void handleRightPage(View view, float position);

    public static BGAPageTransformer getPageTransformer(TransitionEffect effect) {
        return new DefaultPageTransformer();
    }
}
