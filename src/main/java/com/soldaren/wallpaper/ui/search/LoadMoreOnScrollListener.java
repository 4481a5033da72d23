/*
 * Watches RecyclerView scrolling and calls the subclass's onLoadMore() once the last item is in
 * view, then holds off until the item count grows past the count seen at the last load. onScrolled
 * reads the visible, total and first visible positions, and the loading flag with previousTotal
 * gates each call; clearLoadingStatus resets that state.
 */
package com.soldaren.wallpaper.ui.search;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * 滑动监听器，当监听器感知到接近当前已有列表的底部的时候，会自动调用 onLoadMore() 方法。<br/>
 * 该抽象类特地为 RecyclerView 所提供。使用该类非常简单，只需要建立一个内部类继承于 LoadMoreOnScrollListener，<br/>
 * 然后实现 onLoadMore() 方法，最后在 RecyclerView 对象上调用 addOnScrollListener() 设置该继承类的对象即可
 * <br><br>
 * 使用方式：<br/>
 * <pre><code>recyclerView.addOnScrollListener(new LoadMoreOnScrollListener(linearLayoutManager) {
 *      <code class="java">public void onLoadMore() {
 *          // 这里的代码会在滑动到底部的时候自动调用
 *      }
 * });</code></pre>
 */
public abstract class LoadMoreOnScrollListener extends RecyclerView.OnScrollListener {
    private RecyclerView.LayoutManager layoutManager;
    // 下面的几个值会在滑动事件发生的时候变化，用于判断滑动距离，以便自动调用加载更多的方法
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;
    /**
     * Item count when the last load finished; loading clears only when the total rises above it.
     */
    private int previousTotal = 0;
    /**
     * Starts true, so no load fires until the list first reports more than zero items.
     */
    private boolean loading = true;

    public LoadMoreOnScrollListener(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * 当滑到底部的时候，这个方法会被自动调用
     */
    public abstract void onLoadMore();

    /**
     * Zeroes the counters and clears loading, so the next scroll can call onLoadMore() at once
     * even if the item count has not grown.
     */
    public void clearLoadingStatus(boolean b) {
        totalItemCount = 0;
        previousTotal = 0;
        visibleItemCount = 0;
        firstVisibleItem = 0;
        loading = false;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = layoutManager.getItemCount();


        if (layoutManager instanceof LinearLayoutManager) {
            firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof GridLayoutManager) {
            firstVisibleItem = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            // Uses the first span's first visible position; an empty array yields -1.
            int[] into = staggeredGridLayoutManager.findFirstVisibleItemPositions(null);
            if (into.length > 0) {
                firstVisibleItem = into[0];
            } else {
                firstVisibleItem = -1;
            }
        }

        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // Example: 20 items, 6 visible, first visible 14 gives 14 <= 14, so it fires; loading then
        // blocks repeats until the total exceeds 20.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem)) {
            this.onLoadMore();
            loading = true;
        }

    }


}
