/*
 * Makes an AppBarLayout treat a nested fling from a scrolling child as already consumed, unless
 * the vertical velocity is zero or negative and the child sits at its top offset, then hands it to
 * the normal AppBarLayout handling.
 */
package com.soldaren.wallpaper.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ScrollingView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滚动视图向上惯性滑动或未处于顶部时，将惯性滑动视为已被消费后交给AppBarLayout处理。
 */
public final class AppBarFlingBehavior extends AppBarLayout.Behavior {

    public AppBarFlingBehavior() {
    }

    public AppBarFlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout child, @NonNull View target, float velocityX, float velocityY, boolean consumed) {
        if (target instanceof ScrollingView) {
            ScrollingView scrollView = ((ScrollingView) target);
            // Example: velocityY 1200 gives true, velocityY -800 at offset 0 gives false, and -800
            // at offset 300 gives true. Targets that are not ScrollingView keep the caller's
            // value.
            consumed = velocityY > 0.0F || scrollView.computeVerticalScrollOffset() > 0;
        }
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }
}
