/*
 * The LinearLayoutManager counterpart. onLayoutChildren runs the normal layout but catches
 * IndexOutOfBoundsException, logs it under this class's tag, and returns without finishing that
 * pass. Returning false from supportsPredictiveItemAnimations stops RecyclerView from running the
 * pre-layout step used by predictive animations.
 */
package com.soldaren.common.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.soldaren.common.log.DDLog;

/**
 * 捕获RecyclerView在数据不一致时布局抛出的IndexOutOfBoundsException，避免崩溃
 */
public class SafeLinearLayoutManager extends LinearLayoutManager {
    private static final String TAG = "SafeLinearLayoutManager";

    public SafeLinearLayoutManager(Context context) {
        super(context);
    }

    public SafeLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public SafeLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Any other exception type still propagates.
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
