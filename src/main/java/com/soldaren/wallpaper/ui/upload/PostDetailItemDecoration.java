/*
 * Sizes and paints the separators of a post-detail list: position 0 gets a 6dp band, the hot
 * comments after it get 5dp bands, and later rows get 1dp lines, with no gap after the last item.
 * getItemOffsets reserves the space, and onDraw fills that same space using the same tests in the
 * same order, reading the hot-comment count from the wrapper passed to the constructor.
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
import com.soldaren.wallpaper.list.PostDetailCommentListWrapper;
import com.soldaren.wallpaper.utils.CommonUtils;

/**
 * 帖子详情页面的分割线。
 */
public class PostDetailItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * May be null, in which case no row is treated as a hot comment.
     */
    private PostDetailCommentListWrapper commentListWrapper;

    public PostDetailItemDecoration(PostDetailCommentListWrapper commentListWrapper) {
        this.commentListWrapper = commentListWrapper;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);

        RecyclerView.Adapter adapter = parent.getAdapter();
        if (!(adapter instanceof CommonAdapter)) {
            return;
        }

        // The last-item check comes first, so a one-item list gets no 6dp band under position 0.
        if (position == adapter.getItemCount() - 1) {
            // 最后一个不留分割线
            return;
        }

        if (position == 0) {
            // 第一条
            outRect.bottom = CommonUtils.dip2px(6.0F);
            return;
        }

        // Hot comments occupy positions 1 to getHotCommentSize(); with 3 hot comments, positions
        // 1, 2 and 3 get 5dp and position 4 gets 1dp.
        if (commentListWrapper != null && position - 1 < commentListWrapper.getHotCommentSize()) {
            // 热门评论
            outRect.bottom = CommonUtils.dip2px(5.0F);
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
        // Uses each child's adapter position, so bar sizes match the gaps from getItemOffsets.
        for (int i = 0; i < childCount - 1; i++) {
            View view = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(view);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            int realTop = view.getBottom() + layoutParams.bottomMargin;
            int realBottom;
            // The 6dp and 5dp bands use a lighter gray (245) than the 1dp lines (242). The last
            // attached child is skipped, and each bar starts below the child's bottom margin.
            if (position == 0) {
                paint.setColor(Color.rgb(245, 245, 245));
                realBottom = realTop + CommonUtils.dip2px(6.0F);
            } else if (commentListWrapper != null
                    && position - 1 < commentListWrapper.getHotCommentSize()) {
                paint.setColor(Color.rgb(245, 245, 245));
                realBottom = realTop + CommonUtils.dip2px(5.0F);
            } else {
                paint.setColor(Color.rgb(242, 242, 242));
                realBottom = realTop + CommonUtils.dip2px(1.0F);
            }
            rect.set(left, realTop, right, realBottom);
            c.drawRect(rect, paint);
        }
    }
}
