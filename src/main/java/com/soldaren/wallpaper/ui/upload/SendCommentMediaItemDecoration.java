/*
 * Adds 6 dp before the first item and 6 dp after the last item of a RecyclerView. A single item
 * gets only the left inset, because the two checks exclude each other.
 */
package com.soldaren.wallpaper.ui.upload;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soldaren.wallpaper.utils.CommonUtils;

public class SendCommentMediaItemDecoration extends RecyclerView.ItemDecoration {
	public SendCommentMediaItemDecoration() {
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		RecyclerView.Adapter adapter = parent.getAdapter();

		int pos = parent.getChildAdapterPosition(view);

		if (pos == 0) { // 左边
			outRect.left = CommonUtils.dip2px(6);
		} else if (pos == adapter.getItemCount() - 1) {
			outRect.right = CommonUtils.dip2px(6);
		}
	}
}
