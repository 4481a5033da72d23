/*
 * Scrolls a RecyclerView driven by a LinearLayoutManager so that a given adapter position ends up
 * at the top edge. An item above the view or already on screen is placed with one call. An item
 * below the last visible one is first brought on screen with scrollToPosition. That case leaves a
 * pending flag and target for ScrollListener, which finishes by scrolling the item's top to zero.
 * The second step happens only if the caller adds getOnScrollListener() to the same RecyclerView.
 */
package com.soldaren.common.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class RVScrollHelper {

    private RecyclerView recyclerView;
    /**
     * Must be the manager attached to recyclerView, because its visible positions are mapped onto
     * recyclerView's child indices.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Set only by the below-the-screen case and cleared by whichever listener callback handles it
     * first.
     */
    private boolean pendingScroll = false;
    private int targetPosition = 0;
    private final ScrollListener scrollListener;

    public RVScrollHelper(RecyclerView recyclerView, LinearLayoutManager layoutManager) {
        this.recyclerView = recyclerView;
        this.layoutManager = layoutManager;
        this.scrollListener = new ScrollListener();
    }

    public ScrollListener getOnScrollListener() {
        return scrollListener;
    }

    /**
     * recyclerView 移动到当前位置，
     * @param n 要跳转的位置
     */
    public void moveToPosition(int n) {
        if (layoutManager == null) {
            return;
        }
        // 先从RecyclerView的LayoutManager中获取第一项和最后一项的Position
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        // 然后区分情况
        if (n <= firstItem) {
            // 当要置顶的项在当前显示的第一个项的前面时
            recyclerView.scrollToPosition(n);
        } else if ( n <= lastItem ) {
            // 当要置顶的项已经在屏幕上显示时
            int top = recyclerView.getChildAt(n - firstItem).getTop();
            recyclerView.scrollBy(0, top);
        } else {
        // 当要置顶的项在当前显示的最后一项的后面时
            recyclerView.scrollToPosition(n);
            targetPosition = n;
            pendingScroll = true;
        }
    }

    public class ScrollListener extends RecyclerView.OnScrollListener {
        private ScrollListener() {}

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (RVScrollHelper.this.recyclerView != null && RVScrollHelper.this.layoutManager != null) {
                // The settled-scroll path, which corrects with a smooth scroll.
                if (RVScrollHelper.this.pendingScroll && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RVScrollHelper.this.pendingScroll = false;
                    // 计算需要滑动消息到当前可点击范围内的滑动距离
                    int n = RVScrollHelper.this.targetPosition - RVScrollHelper.this.layoutManager.findFirstVisibleItemPosition();
                    // The target index is taken again because the layout has moved. If it falls
                    // outside the attached children the correction is dropped, and the flag stays
                    // cleared.
                    if (0 <= n && n < RVScrollHelper.this.recyclerView.getChildCount()) {
                        // 获取移动距离，并移动
                        int top = RVScrollHelper.this.recyclerView.getChildAt(n).getTop();
                        RVScrollHelper.this.recyclerView.smoothScrollBy(0, top);
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (RVScrollHelper.this.recyclerView != null && RVScrollHelper.this.layoutManager != null) {
                // RecyclerView also calls onScrolled with dx and dy of 0 after a layout that
                // changes the visible range, such as the one scrollToPosition triggers. This path
                // can therefore run before any idle state and jumps at once with scrollBy.
                if (RVScrollHelper.this.pendingScroll) {
                    RVScrollHelper.this.pendingScroll = false;
                    // 计算需要滑动消息到当前可点击范围内的滑动距离
                    int n = RVScrollHelper.this.targetPosition - RVScrollHelper.this.layoutManager.findFirstVisibleItemPosition();
                    if (0 <= n && n < RVScrollHelper.this.recyclerView.getChildCount()) {
                        // 获取移动距离，并移动
                        int top = RVScrollHelper.this.recyclerView.getChildAt(n).getTop();
                        RVScrollHelper.this.recyclerView.scrollBy(0, top);
                    }
                }
            }
        }
    }
}
