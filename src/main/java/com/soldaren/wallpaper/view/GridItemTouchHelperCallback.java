/*
 * Connects ItemTouchHelper drag gestures to an adapter whose list can be reordered in place.
 * Dragging is allowed in four directions only under a GridLayoutManager, and swiping is never
 * enabled. Each move first reorders the adapter's data through swapData. It then notifies the
 * moved item and the whole range between the two positions so item decorations refresh. The
 * adapter's drag start, moving and end hooks are called at the matching gesture stages.
 */
package com.soldaren.wallpaper.view;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GridItemTouchHelperCallback extends ItemTouchHelper.Callback {
    /**
     * Payload sent with the range change so adapters can update only decorations instead of fully
     * rebinding.
     */
    public static final String PAYLOADS_UPDATE_DECORATION = "payloads_update_decoration";

    private GridDragableRecyclerViewAdapter adapter;
    public GridItemTouchHelperCallback(GridDragableRecyclerViewAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        adapter.onItemDragEnd(viewHolder);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = 0;
        // Layout managers other than a grid get no drag flags, so their items cannot be dragged.
        boolean grid = recyclerView.getLayoutManager() instanceof GridLayoutManager;
        if (grid) {
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN;
        }
        int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        // The view change is reported only after the data move succeeds. Returning false tells
        // ItemTouchHelper that the move did not happen.
        if (adapter != null && adapter.swapData(fromPosition, toPosition)) {
            adapter.notifyItemMoved(fromPosition, toPosition);
            // 刷新拖动位置和原始位置之间的整个区域, 以更新各位置的decoration
            int from = Math.min(fromPosition, toPosition);
            // Example: moving from 5 to 2 gives from = 2 and itemCount = 4, refreshing positions 2
            // through 5.
            int itemCount = Math.abs(toPosition - fromPosition) + 1;
            adapter.notifyItemRangeChanged(from, itemCount, PAYLOADS_UPDATE_DECORATION);
            adapter.onItemDragMoving(viewHolder, target);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Drag start is reported to the adapter before the superclass handles the selection
        // change.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            adapter.onItemDragStart(viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    /**
     * Base adapter that owns the reorderable list. A null list is replaced by an empty one, so
     * size checks never see null.
     */
    public static abstract class GridDragableRecyclerViewAdapter<VH extends RecyclerView.ViewHolder, D> extends RecyclerView.Adapter<VH> {
        protected List<D> mData;

        public GridDragableRecyclerViewAdapter(List<D> data) {
            mData = data != null ? data : new ArrayList<D>();
        }

        /**
         * 处理拖动事件
         *
         * @param starPos 开始位置
         * @param endPos  结束位置
         * @return 是否可以交换数据
         */
        protected boolean swapData(int starPos, int endPos) {
            // Moves the item at starPos to endPos by adjacent swaps, shifting the items between by
            // one place. Example: [A,B,C,D] moved from 0 to 2 swaps (0,1) then (1,2), giving
            // [B,C,A,D].
            if (mData.size() >= starPos && mData.size() >= endPos) {
                if (starPos < endPos) {
                    for (int i = starPos; i < endPos; i++) {
                        Collections.swap(mData, i, i + 1);
                    }
                } else {
                    for (int i = starPos; i > endPos; i--) {
                        Collections.swap(mData, i, i - 1);
                    }
                }
                return true;
            } else {
                return false;
            }
        }

        /**
         * 拖动开始
         */
        protected void onItemDragStart(RecyclerView.ViewHolder viewHolder) {

        }

        /**
         * 拖动结束
         */
        protected void onItemDragEnd(RecyclerView.ViewHolder viewHolder) {

        }

        /**
         * 拖动中
         */
        protected void onItemDragMoving(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

        }
    }

}
