/*
 * Adds horizontal-only spacing to a row of album thumbnails: 8dp before the first item, 1dp before
 * every other item, and an extra 8dp after the last. For example, with 3 items the offsets are
 * (8,0), (1,0) and (1,8). A single item matches the first branch, so it gets no trailing spacing.
 */
package com.soldaren.wallpaper.album;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soldaren.wallpaper.utils.CommonUtils;


public class AlbumItemImageDecoration extends RecyclerView.ItemDecoration {
    public final int SPACING_START = CommonUtils.dip2px(8F);
    public final int SPACING_MIDDLE = CommonUtils.dip2px(1F);
    public final int SPACING_END = CommonUtils.dip2px(8F);
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int totalCount = parent.getAdapter().getItemCount();
        int position = parent.getChildLayoutPosition(view);
        if (position == 0) {
            outRect.set(SPACING_START, 0, 0, 0);
        } else if (position == totalCount - 1) {
            outRect.set(SPACING_MIDDLE, 0, SPACING_END, 0);
        } else {
            outRect.set(SPACING_MIDDLE, 0, 0, 0);
        }
    }
}
