/*
 * Gives every RecyclerView item an equal 5 dp offset on all four sides. Neighbouring cells
 * therefore end up 10 dp apart, and edge cells sit 5 dp from the border.
 */
package com.soldaren.wallpaper.ui.upload;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soldaren.wallpaper.utils.CommonUtils;

public class UploadGridItemDecoration extends RecyclerView.ItemDecoration {
	@Override
	public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);

		int margin = CommonUtils.dip2px(5);
		outRect.set(margin, margin, margin, margin);
	}
}
