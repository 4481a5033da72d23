/*
 * A LinearLayoutManager whose child layout pass catches any Exception thrown by the standard pass
 * and prints its stack trace instead of letting it propagate to the RecyclerView. Everything else
 * is inherited unchanged.
 */
package com.soldaren.wallpaper.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 对 LinearLayoutManager 的加强版本，避免使用 RecyclerView 时可能崩溃
 */
public class SafeLinearLayoutManager extends LinearLayoutManager{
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
        // After a caught exception, layout continues with whatever state the failed pass left;
        // nothing is retried or reset.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
