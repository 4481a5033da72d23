/*
 * Spaces and paints dividers between the items of a RecyclerView laid out by a
 * LinearLayoutManager. Horizontal lists get half a divider on each inner side plus start and end
 * offsets, and nothing is drawn. Vertical lists get a full divider below each item, and onDraw
 * paints a light band into that space. Other layout managers are ignored.
 */
package com.soldaren.common.ui.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class LinearItemDecoration extends RecyclerView.ItemDecoration {
	/**
	 * Gap size in pixels. It is halved between horizontal neighbours and used whole below vertical
	 * items.
	 */
	private int dividerSize;
	private Paint dividerPaint;
	private int startOffset; // 头部偏移大小
	private int endOffset; // 尾部偏移大小
	/**
	 * Whether the last item of a vertical list also gets space and a painted band below it.
	 */
	private boolean drawLastDivider = false;

	public LinearItemDecoration(int dividerSize) {
		this(dividerSize, 0, 0);
	}

	public LinearItemDecoration(int dividerSize, boolean drawLastDivider) {
		this(dividerSize, 0, 0, drawLastDivider);
	}

	public LinearItemDecoration(int dividerSize, int startOffset, int endOffset) {
		this(dividerSize, startOffset, endOffset, false);
	}

	public LinearItemDecoration(int dividerSize, int startOffset, int endOffset, boolean drawLastDivider) {
		this.dividerSize = dividerSize;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.drawLastDivider = drawLastDivider;

		// 绘制分割线的画笔
		dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dividerPaint.setColor(Color.rgb(245, 245, 247));
		dividerPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);

		RecyclerView.LayoutManager manager = parent.getLayoutManager();
		if (!(manager instanceof LinearLayoutManager)) {
			return;
		}

		int childPosition = parent.getChildLayoutPosition(view);
		int childCount = parent.getAdapter().getItemCount();
		switch (((LinearLayoutManager) manager).getOrientation()) {
			case RecyclerView.HORIZONTAL:
				// Inner edges each take dividerSize / 2, so neighbours end up dividerSize apart.
				// An odd size loses a pixel, e.g. 5 gives 2+2=4. The first item's left is
				// startOffset and the last item's right is endOffset, so a single item gets both.
				if (childPosition != 0) {
					outRect.left = dividerSize / 2;
				} else {
					outRect.left = startOffset;
				}
				if (childPosition != childCount - 1) {
					outRect.right = dividerSize / 2;
				} else {
					outRect.right = endOffset;
				}
				break;
			// Only bottom is set here, and super has already zeroed the other sides. Every item
			// except the last gets dividerSize. The last item, including a lone one, gets it only
			// when drawLastDivider is true.
			default:
				if (childCount > 1) {
					if (childPosition != childCount - 1) {
						outRect.bottom = dividerSize;
					} else {
						if (drawLastDivider) {
							outRect.bottom = dividerSize;
						} else {
							outRect.bottom = 0;
						}
					}
				} else {
					if (drawLastDivider) {
						outRect.bottom = dividerSize;
					} else {
						outRect.bottom = 0;
					}
				}
				break;
		}
	}

	@Override
	public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		super.onDraw(c, parent, state);

		RecyclerView.LayoutManager manager = parent.getLayoutManager();
		if (!(manager instanceof LinearLayoutManager)) {
			return;
		}
		switch (((LinearLayoutManager) manager).getOrientation()) {
			case RecyclerView.HORIZONTAL:
				// Horizontal gaps stay unpainted.
				break;
			case RecyclerView.VERTICAL:
				if (dividerPaint != null) {
					// The band spans the list's width inside its padding.
					int left = parent.getPaddingLeft();
					int right = parent.getMeasuredWidth() - parent.getPaddingRight();
					// This counts attached child views, not adapter items. Without
					// drawLastDivider, the lowest attached child is skipped.
					int childCount;
					if (drawLastDivider) {
						childCount = parent.getChildCount();
					} else {
						childCount = parent.getChildCount() - 1;
					}
					for (int i = 0; i < childCount; i++) {
						View child = parent.getChildAt(i);
						ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
						// The band starts below the child's bottom margin and is dividerSize tall,
						// matching the space getItemOffsets reserved.
						int top = child.getBottom() + params.bottomMargin;
						int bottom = top + dividerSize;

						c.drawRect(left, top, right, bottom, dividerPaint);
					}
				}
				break;
		}
	}
}
