/*
 * A GridLayoutManager whose layout pass catches IndexOutOfBoundsException, logs its message and
 * returns, instead of letting the exception propagate. Predictive item animations are turned off,
 * so RecyclerView does not run the extra pre-layout pass they need.
 */
package com.soldaren.common.ui.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.soldaren.common.log.DDLog;

/**
 * 捕获RecyclerView在数据不一致时布局抛出的IndexOutOfBoundsException，避免崩溃
 */
public class SafeGridLayoutManager extends GridLayoutManager {
    private static final String TAG = "SafeGridLayoutManager";

    public SafeGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public SafeGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public SafeGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only IndexOutOfBoundsException is caught. Every other exception still propagates to
        // RecyclerView.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            DDLog.e(TAG, "onLayoutChildren: " + e.getMessage());
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
