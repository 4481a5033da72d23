/*
 * Spaces RecyclerView grid items so the gap between neighbouring columns is horizontalSpacing and
 * the gap between neighbouring rows is verticalSpacing, with no space at the outer edges. Column
 * and row come from the child's layout position and the span count. The row count comes from the
 * adapter's item count.
 */
package com.soldaren.common.ui.view;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soldaren.common.log.DDLog;

/**
 * Description：Grid类型RecyclerView的均匀间隔ItemDecoration
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
	private static final String logTag = "GridItemDecoration";
	private float horizontalSpacing;
	private float verticalSpacing;

	public GridItemDecoration(float horizontalSpacing, float verticalSpacing) {
		this.horizontalSpacing = horizontalSpacing;
		this.verticalSpacing = verticalSpacing;
	}


	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// With any other layout manager no offsets are set, so outRect stays as passed in.
		if (!(parent.getLayoutManager() instanceof GridLayoutManager)) {
			DDLog.e(logTag, "getItemOffsets：not is GridLayoutManager");
			return;
		}
		GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
		int position = parent.getChildLayoutPosition(view);

		int spanCount = layoutManager.getSpanCount();
		int itemCount = parent.getAdapter().getItemCount();
		// 总行数
		int span = itemCount % spanCount != 0 ? itemCount/spanCount + 1 : itemCount/spanCount;

		int col = position % spanCount;
		int row = position / spanCount;


		// Each column gets h - h/spanCount in total, shifted left by col*h/spanCount. With h=30
		// and spanCount=3 the (left,right) pairs are (0,20), (10,10) and (20,0), so every inner
		// gap is 30 and both edges are 0. Adding 0.5F rounds to the nearest pixel.
		outRect.left = (int) ((col * (horizontalSpacing / spanCount)) + 0.5F);
		outRect.right = (int) (horizontalSpacing - horizontalSpacing / spanCount - (col * (horizontalSpacing / spanCount)) + 0.5F);
		// Rows split verticalSpacing the same way, but divide by the row count instead of the span
		// count.
		outRect.top = (int) ((verticalSpacing/span * row) + 0.5F);
		outRect.bottom = (int) (verticalSpacing - verticalSpacing/span - (row * (verticalSpacing / span)) + 0.5F);
		DDLog.d(logTag, "getItemOffsets: position = " + position + "(" + outRect.left + "," + outRect.right + "," + outRect.top + "," + outRect.bottom + ")");
	}
}
