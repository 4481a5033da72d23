/*
 * Spaces grid cells of a RecyclerView and paints dividers between them, but only when the view
 * uses a GridLayoutManager and a CommonAdapter. getItemOffsets reserves space for each item
 * according to its column. Before picking the column it subtracts the header count and, in
 * full-line style, adapter.frontAdNum. onDraw then paints a light grey strip below and to the
 * right of each visible child with the shared paint.
 */
package com.soldaren.common.ui.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.common.ui.adapter.CommonAdapter;

public class CommonAdapterGridItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Serves as the right offset in getItemOffsets and as the height of the strip under each
     * child.
     */
    private float     dividerHeight;
    /**
     * Serves as the bottom offset and as the width of the strip right of each child. That strip
     * also reaches this far below the child, so it covers the corner.
     */
    private float     dividerWidth;
    private Paint     dividerPaint;

    public CommonAdapterGridItemDecoration(float dividerHeight, float dividerWidth) {
        super();
        this.dividerHeight = dividerHeight;
        this.dividerWidth = dividerWidth;
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(Color.rgb(245, 245, 247));
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Each strip starts at the child's bottom edge plus its bottom margin and spans the child's
     * width including its side margins.
     */
    private void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            final int right = child.getRight() + params.rightMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            final int top = bottom;
            final int height = (int) dividerHeight;
            canvas.drawRect(left, top, right, top + height, dividerPaint);
        }
    }

    /**
     * Each strip starts at the child's right edge plus its right margin and runs from the top
     * margin edge to below the bottom margin.
     */
    private void drawVerticalDividers(Canvas canvas, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin + (int) dividerWidth;
            final int right = child.getRight() + params.rightMargin;
            final int left = right;
            final int width = (int) dividerWidth;
            canvas.drawRect(left, top, left + width, bottom, dividerPaint);
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (!(parent.getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }
        if (!(parent.getAdapter() instanceof CommonAdapter)) {
            return;
        }
        CommonAdapter adapter = (CommonAdapter) parent.getAdapter();
        int position = parent.getChildLayoutPosition(view);
        int spanCount = adapter.getSpanCount();
        int itemViewType = adapter.getItemViewType(position);
        // Only regular items get offsets, plus ad items when isPicBlockStyle() is true. Other view
        // types, such as headers, keep the zero offsets left by the super call.
        if (itemViewType == CommonAdapter.ITEM_TYPE_ITEM || (itemViewType == CommonAdapter.ITEM_TYPE_AD && adapter.isPicBlockStyle())) {
            position -= adapter.getHeadersCount();
            if (adapter.isFullLineStyle()) {
                position -= adapter.frontAdNum(position);
            }
            // Example with spanCount 3: index 3 gives 3 % 3 = 0, the first column. Index 5 gives
            // 2, which equals the pre-decremented spanCount of 2, the last column. Index 4 falls
            // to the middle branch. The decrement runs only when the first test fails.
            // Math.round(0.5f) is 1, so last-column items get a one-pixel left offset and no right
            // offset.
            if (position % spanCount == 0) {
                outRect.set(0, 0, Math.round(this.dividerHeight), Math.round(this.dividerWidth));
            } else if (position % spanCount == --spanCount) {
                outRect.set(Math.round(0.5f), 0, 0, Math.round(this.dividerWidth));
            } else {
                outRect.set(0, 0, Math.round(this.dividerHeight), Math.round(this.dividerWidth));
            }
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        if (!(parent.getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }
        if (!(parent.getAdapter() instanceof CommonAdapter)) {
            return;
        }
        if (dividerPaint != null) {
            // Vertical strips are drawn first, so horizontal strips paint over the spots where the
            // two overlap.
            drawVerticalDividers(canvas, parent);
            drawHorizontalDividers(canvas, parent);
        }
    }
}
