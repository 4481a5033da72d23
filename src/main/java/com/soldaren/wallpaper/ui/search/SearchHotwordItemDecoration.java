/*
 * Spaces the hot-word grid cells by spreading a fixed horizontal gap across columns and a fixed
 * vertical gap across rows. Adapter position 0 is treated as a header and gets no offsets. The
 * decoration only acts under a GridLayoutManager.
 */
package com.soldaren.wallpaper.ui.search;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soldaren.common.log.DDLog;
import com.soldaren.wallpaper.utils.CommonUtils;

public class SearchHotwordItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "SearchHotwordItemDecoration";
    private float horizontalSpacing;//每列之间的水平距离
    private float verticalSpacing;  //每行之间的垂直距离
    private float lineSpacing;      //每行之间的直线距离

    public SearchHotwordItemDecoration() {
        horizontalSpacing = CommonUtils.dip2px(15.0F);
        verticalSpacing = CommonUtils.dip2px(15.0F);
        lineSpacing = CommonUtils.dip2px(20.0F);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        //只对GridLayoutManager添加偏移量
        if (!(parent.getLayoutManager() instanceof GridLayoutManager)) {
            DDLog.e(TAG, "getItemOffsets：not is GridLayoutManager");
            return;
        }

        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        int position = parent.getChildLayoutPosition(view);
        // Position 0 is the header, and the loop below indexes items from position 1.
        if (position == 0) {
            return;
        }
        int spanCount = layoutManager.getSpanCount();

        // The header is excluded, so with 8 adapter items and span 2 there are 7 cells: 7 / 2 = 3
        // rem 1, giving 4 rows.
        int totalCount = parent.getAdapter().getItemCount() - 1; // 去掉 header
        int totalRow = totalCount / spanCount; // 总的行数
        int spanIndex = totalCount % spanCount;
        if (spanIndex != 0) {
            totalRow ++;
        }

        int column = (position - 1) % spanCount; //item在每一行中处于第几列
        int row = (position - 1) / spanCount; // item 位于第几行

        // 按列和行平均分配水平、垂直方向的间距
        outRect.left = (int) (horizontalSpacing/spanCount*column + 0.5f);
        // With spacing s and n columns, column c gets left s/n*c and right s - s/n - s/n*c. For s
        // = 30px and n = 2, column 0 gets 0 and 15 and column 1 gets 15 and 0, so the gap between
        // columns is 30px with none at the outer edges.
        outRect.right = (int) (horizontalSpacing - horizontalSpacing/spanCount
                - horizontalSpacing/spanCount*column + 0.5f);

        // Same split per row, rounded with +0.5. For s = 30px over 4 rows, row 0 gets top 0 and
        // bottom 23, and row 1 gets top 8 and bottom 15, giving about 31px between them.
        outRect.top = (int) (verticalSpacing/totalRow*row + 0.5f);
        outRect.bottom = (int) (verticalSpacing - verticalSpacing/totalRow
                - verticalSpacing/totalRow*row + 0.5f);
        DDLog.d(TAG, "getItemOffsets: position = " + position + "(" + outRect.left + "," + outRect.right + ","
                + outRect.top + "," + outRect.bottom + ")");
    }
}
