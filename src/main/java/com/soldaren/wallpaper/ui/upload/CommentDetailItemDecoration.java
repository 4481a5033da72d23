/*
 * Separates comment rows with a 1dp light gray line: getItemOffsets reserves 1dp below each item
 * except the last, and onDraw paints a bar into that space beneath each attached child.
 */
package com.soldaren.wallpaper.ui.upload;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.wallpaper.utils.CommonUtils;

/**
 * 评论详情分割线。
 */
public class CommentDetailItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // The adapter position is compared with getItemCount() - 1 to find the last item.
        int position = parent.getChildAdapterPosition(view);

        RecyclerView.Adapter adapter = parent.getAdapter();
        // Items get no gap unless the adapter is a CommonAdapter, and no bar is drawn unless the
        // layout manager is a LinearLayoutManager.
        if (!(adapter instanceof CommonAdapter)) {
            return;
        }

        if (position == adapter.getItemCount() - 1) {
            // 最后一个不留分割线
            return;
        }

        outRect.bottom = CommonUtils.dip2px(1.0F);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }

        Paint paint = new Paint();
        Rect rect = new Rect();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        // Stops before the last attached child, so nothing is drawn under it. Each bar starts
        // below the child's bottom margin and is the same 1dp as the reserved gap.
        for (int i = 0; i < childCount - 1; i++) {
            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            int realTop = view.getBottom() + layoutParams.bottomMargin;
            int realBottom;

            paint.setColor(Color.rgb(240, 240, 240));
            realBottom = realTop + CommonUtils.dip2px(1.0F);
            rect.set(left, realTop, right, realBottom);
            c.drawRect(rect, paint);
        }
    }
}
