/*
 * Gives a pager a gallery look in which pages fade and shrink as they move off center; pages more
 * than one page away stay at alpha 0.5 and scale 0.8.
 */
package com.soldaren.template.ui.aetemp;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ViewPagerGallery1Transformer implements ViewPager.PageTransformer {
    private static final float ALPHA_MIN = 0.5f;
    private static final float SCALE_MIN = 0.8f;

    @Override
    public void transformPage(@NonNull View view, float position) {
        if (position < -1 || position > 1) {
            view.setAlpha(ALPHA_MIN);
            view.setScaleX(SCALE_MIN);
            view.setScaleY(SCALE_MIN);
        } else if (position <= 0){
            // Alpha rises linearly from 0.5 at -1 to 1 at 0; scale is 1 - |position| floored at
            // 0.8, so -0.1 gives 0.9 and -0.5 gives 0.8.
            view.setAlpha( 0.5f + 0.5f * (position + 1f));
            float scale = Math.max(SCALE_MIN, 1 - Math.abs(position));
            view.setScaleX(scale);
            view.setScaleY(scale);
        } else {
            // Mirror of the left side: alpha falls from 1 at 0 to 0.5 at 1.
            view.setAlpha( 0.5f + 0.5f * (1 - position));
            float scale = Math.max(SCALE_MIN, 1 - Math.abs(position));
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }
}
