/*
 * Scales and rotates pages by an offset measured from the pager's scroll and padding instead of
 * the position argument, which suits a padded pager that shows its neighbors. Scale goes linearly
 * from 1 at the center down to 7/9 one page away. Rotation grows by 20 degrees per page, negative
 * on the left and positive on the right.
 */
package com.soldaren.template.ui.aetemp;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ViewPagerGallery3Transformer implements ViewPager.PageTransformer {
    private static final String TAG = "ViewPagerGallery3Transformer";
    private static final float MAX_ROTATION = 20f;
    private static final float MIN_SCALE = 7f / 9f;

    private ViewPager viewPager;

    public ViewPagerGallery3Transformer(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * Content width excludes padding. Example: measured width 900 with padding 100 on each side
     * gives 700; a page whose left edge is 450 at scroll 0 gives (450 - 0 - 100) / 700 = 0.5.
     */
    private float getPageOffset(ViewPager viewPager, View view) {
        int width = viewPager.getMeasuredWidth() - viewPager.getPaddingLeft() - viewPager.getPaddingRight();
        return (float) (view.getLeft() - viewPager.getScrollX() - viewPager.getPaddingLeft()) / (float) width;
    }

    @Override
    public void transformPage(@NonNull View view, float position) {
        float pageOffset = getPageOffset(viewPager, view);
        // At offset 0.5, scale is (2/9) * 0.5 + 7/9 = 8/9, about 0.889, and rotation is 10
        // degrees.
        float scale = (1-MIN_SCALE) * (1 - Math.abs(pageOffset)) + MIN_SCALE;
        float rotateAngle = Math.abs(pageOffset) * MAX_ROTATION;
        // Past one page the formula would fall below 7/9, so scale is pinned to MIN_SCALE while
        // rotation keeps growing.
        if (pageOffset <= -1) {
            // [-infinity,-1]
            view.setScaleX(MIN_SCALE);
            view.setScaleY(MIN_SCALE);
            view.setRotationY(-rotateAngle);
        } else if (pageOffset < 0f) {
            // [-1, 0]
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setRotationY(-rotateAngle);
        } else if (pageOffset >= 0f && pageOffset < 1f){  //   a页滑动至b页 ； a页从 0.0 ~ -1 ；b页从1 ~ 0.0      右滑（←）
            // [0,1]
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setRotationY(rotateAngle);
        } else if (pageOffset >= 1){
            // [1,+infinity]
            view.setScaleX(MIN_SCALE);
            view.setScaleY(MIN_SCALE);
            view.setRotationY(rotateAngle);
        }
    }
}
