/*
 * Adds a 6 dp margin before the first item and after the last one, and leaves other items without
 * offsets.
 */
package com.soldaren.slidevideo.slide;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soldaren.common.utils.DensityUtil;

public class SlidePreviewPicItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.Adapter adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.left = (int) DensityUtil.dp2px(6);
        } else if (position == adapter.getItemCount() - 1) {
            outRect.right = (int) DensityUtil.dp2px(6);
        }
    }
}
