/*
 * Item decoration that puts a divider of size pixels below each RecyclerView child (HORIZONTAL) or
 * to its right (VERTICAL). getItemOffsets reserves the gap and onDraw fills that same gap, so both
 * read the same size and orientation; setSize and setColor only change the values used by later
 * layout and draw passes.
 */
package com.belrolia.mengliao.meinfo.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分割线：mode为1(水平线，在每项下面)或0(竖线，在每项右边)
 */
public class DividerLine extends RecyclerView.ItemDecoration {
    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    private final Paint paint = new Paint();
    private final int orientation;
    private int size = 1;

    public DividerLine(int orientation) {
        this.orientation = orientation;
        paint.setColor(0xffdddddd);
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any orientation other than HORIZONTAL, including values other than the two constants, is
        // treated as a vertical divider.
        if (orientation == HORIZONTAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == HORIZONTAL) {
                // The bar starts at the child's bottom edge, inside the inset reserved above; a
                // child ending at y=120 with size 2 gets a bar from 120 to 122.
                int top = child.getBottom();
                c.drawRect(child.getLeft(), top, child.getRight(), top + size, paint);
            } else {
                int left = child.getRight();
                c.drawRect(left, child.getTop(), left + size, child.getBottom(), paint);
            }
        }
    }
}
