/*
 * Shrinks pages toward 0.85 and turns them around the Y axis by 10 degrees for each page of
 * distance, with opposite signs on the two sides so both sides turn toward the center.
 */
package com.soldaren.template.ui.aetemp;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ViewPagerGallery2Transformer implements ViewPager.PageTransformer {
    private static final float SCALE_MIN = 0.85f;

    @Override
    public void transformPage(@NonNull View view, float position) {
        // Examples: position -0.5 gives scale 0.85 and rotation 5; position 0.1 gives scale 0.9
        // and rotation -1.
        float scale = Math.max(SCALE_MIN, 1 - Math.abs(position));
        float rotateAngle = Math.abs(position) * 10f;
        if (position <= -1) {
            // [-infinity,-1]
            view.setScaleX(SCALE_MIN);
            view.setScaleY(SCALE_MIN);
            view.setRotationY(rotateAngle);
        } else if (position < 0f) {
            // [-1, 0]
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setRotationY(rotateAngle);
        } else if (position >= 0f && position < 1f){  //   a页滑动至b页 ； a页从 0.0 ~ -1 ；b页从1 ~ 0.0      右滑（←）
            // [0,1]
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setRotationY(-rotateAngle);
        } else if (position >= 1){
            // [1,+infinity]
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setRotationY(-rotateAngle);
        }
    }
}
