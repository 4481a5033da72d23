/*
 * Dims and restores an Activity's whole window by changing its alpha layout attribute, typically
 * while a popup is shown. One overload animates the change over a duration; the other applies it
 * at once.
 */
package com.soldaren.common.utils;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 *
 *  UI 设计相关动画效果
 *
 */
public class UIUtil {

    /**
     * 弹窗 背景 变暗 动画效果
     * @param isEnter 是否进入
     * @param duration 渐变time
     */
    public static void popupBackgroundAnim(final Activity activity, boolean isEnter, long duration) {
        if (activity==null) return;

        ValueAnimator valueAnimator;
        if (isEnter) {
            // Entering fades the window from fully opaque to half opacity; leaving runs the
            // reverse, so paired calls return it to 1.
            valueAnimator = ValueAnimator.ofFloat(1.f, 0.5f).setDuration(duration);
        } else {
            valueAnimator = ValueAnimator.ofFloat(0.5f, 1.f).setDuration(duration);
        }

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float alpha = (float) valueAnimator.getAnimatedValue();
                if (activity != null) {

                    // Each animation frame reads the current window attributes, sets the new alpha
                    // and writes them back, since the change only takes effect through
                    // setAttributes.
                    WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                    lp.alpha = alpha;
                    activity.getWindow().setAttributes(lp);
                }
            }
        });
        valueAnimator.start();

    }

    /**
     * 弹窗 背景 变暗 效果
     * @param darkOrLight 变暗 | 变亮
     */
    public static void popupBackgroundAnim(Activity activity, boolean darkOrLight) {
        if (activity==null) return;

        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        if (darkOrLight) {
            // The immediate version dims to 0.6, a little lighter than the animated 0.5.
            lp.alpha = 0.6f;
        } else {
            lp.alpha = 1.f;
        }

        window.setAttributes(lp);
    }
}
