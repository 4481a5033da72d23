package com.soldaren.common.ui.view.hvviewpager;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter that binds items from AdapterData to recycled ViewHolder pages. While a page is
 * live its holder is kept by position; when the page is destroyed the holder returns to a
 * per-view-type pool, and instantiateItem reuses a pooled holder before inflating a new one. An
 * inner listener, registered in the constructor, turns the base class's preload and select
 * dispatches into onPagePreload and onPageSelect calls on the holder. When a page has no holder
 * yet, its position is queued and the call is made once instantiateItem creates it.
 */
public abstract class ListHVPagerAdapter<T> extends HVPagerAdapter {
    private static final String TAG = "ListHVPagerAdapter";

    /**
     * 由于本viewpager是横竖切换，因此不同position可能需要的layout相同。此时为了便于回收多个相同layout的
     * holder，将相同layout的定义为同一类型的viewpager
     */
    public static final int ITEM_TYPE_ITEM = Integer.MAX_VALUE - 1;

    protected Activity mActivity;
    protected AdapterData<T> mData;
    protected int mLayoutId;

    private SparseArray<ViewHolder> holders = new SparseArray<>();
    private SparseArray<List<ViewHolder>> recycledHolders = new SparseArray<>();

    /**
     * 有可能在调用instantiateItem之前，就调用了onPagePreload和onPageSelect函数，
     * 需要等到instantiateItem之后，才真正调用这两个函数
     */
    private List<Integer> pendingPreloadPositions = new ArrayList<>();
    private Integer pendingSelectPosition = null;

    public ListHVPagerAdapter(Activity context, @NonNull AdapterData<T> data) {
        // With layoutId 0, onCreateViewHolder throws unless a subclass overrides getLayoutId.
        this(context, data, 0);
    }

    public ListHVPagerAdapter(Activity context, @NonNull AdapterData<T> data, int layoutId) {
        mActivity = context;
        mData = data;
        mLayoutId = layoutId;
        // Added in the constructor, this listener precedes any listener added later, so the
        // subclass hooks run first on each dispatch.
        addOnPageSwitchListener(new ListPageSwitchListener());
    }

    @Override
    public int getCount() {
        return mData.getListSize();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        int itemType = getItemViewType(position);
        List<ViewHolder> itemHolders = recycledHolders.get(itemType);
        if(itemHolders == null) {
            itemHolders = new ArrayList<>();
            recycledHolders.put(itemType, itemHolders);
        }

        if(itemHolders.isEmpty()) {
            itemHolders.add(onCreateViewHolder(container, itemType));
        }

        // 取出最后一个可复用的holder
        ViewHolder holder = itemHolders.get(itemHolders.size()-1);
        // Taking from the end uses the pool as a stack, so no elements shift.
        itemHolders.remove(itemHolders.size()-1);

        holders.put(position, holder);

        if(pendingPreloadPositions.contains(position)) {
            // Integer.valueOf is required here: remove(int) would remove by index instead of by
            // value.
            pendingPreloadPositions.remove(Integer.valueOf(position));
            onPagePreload(holder, getListData(position), position);
        }
        // The pending hooks run after the holder is stored under its position but before its view
        // is added to the container.
        if(pendingSelectPosition != null && pendingSelectPosition == position) {
            pendingSelectPosition = null;
            onPageSelect(holder, getListData(position), position);
        }

        container.addView(holder.getConvertView());

        return holder.getConvertView();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object o) {
        container.removeView((View)o);
        ViewHolder holder = holders.get(position);
        holders.remove(position);

        // The holder goes to onPageDestory before it rejoins the pool, so the hook sees it before
        // any later instantiateItem can reuse it.
        onPageDestory(holder, getListData(position), position);

        int itemType = getItemViewType(position);
        List<ViewHolder> itemHolders = recycledHolders.get(itemType);
        if(itemHolders == null) {
            itemHolders = new ArrayList<>();
            recycledHolders.put(itemType, itemHolders);
        }
        itemHolders.add(holder);
    }

    /**
     * 表示具有几页
     * @return
     */
    public int getListSize() {
        return mData.getListSize();
    }

    /**
     * 获取某位置的数据
     * 由于本viewpager是横竖切换，因此直接通过position来获取对应的存储模型数据
     *
     * @param position
     * @return
     */
    protected T getListData(int position) {
        return mData.getListData(position);
    }

    /**
     * 由于本viewpager是横竖切换，因此不同position可能需要的layout相同。此时为了便于回收多个相同layout的
     * holder，将相同layout的定义为同一类型的viewpager
     * @param position
     * @return
     */
    protected int getItemViewType(int position) {
        // A single type means every page shares one pool, so any destroyed page's holder can serve
        // any other position.
        return ITEM_TYPE_ITEM;
    }

    /**
     * 不同类型的页面可能需要的layout不同。此时需要在子类中根据viewType来
     * 定制化layout
     * @param viewType
     * @return
     */
    protected int getLayoutId(int viewType) {
        return mLayoutId;
    }

    protected ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = getLayoutId(viewType);
        // Zero or a negative layout id is rejected before ViewHolder.createViewHolder is called.
        if (layoutId <= 0) {
            throw new IllegalArgumentException("layoutId can not be null");
        }
        return ViewHolder.createViewHolder(parent.getContext(), parent, layoutId);
    }

    protected void onPagePreload(ViewHolder holder, T t, int position) {}
    protected abstract void onPageSelect(ViewHolder holder, T t, int position);
    protected void onPageDestory(ViewHolder holder, T t, int position) {}

    public class ListPageSwitchListener extends OnPageSwitchListener {
        @Override
        public void onPagePreload(int position) {
            if(holders == null) {
                return;
            }

            ViewHolder holder = holders.get(position);
            if(holder == null) {
                // Queued until instantiateItem creates this position's holder, which then runs the
                // preload.
                pendingPreloadPositions.add(position);
                return;
            }

            ListHVPagerAdapter.this.onPagePreload(holder, getListData(position), position);
        }

        @Override
        public void onPageSelected(int fromPosition, int toPosition) {
            if(holders == null) {
                return;
            }
            ViewHolder holder = holders.get(toPosition);
            if(holder == null) {
                // Only the latest selection is kept, so a second one before instantiation replaces
                // the first. For example, selecting 2 before page 2 exists sets this to 2, and
                // instantiateItem(container, 2) later calls onPageSelect and clears it.
                pendingSelectPosition = toPosition;
                return;
            }
            // Clearing here drops any older pending selection, so it cannot fire later for a page
            // that is no longer selected.
            pendingSelectPosition = null;

            ListHVPagerAdapter.this.onPageSelect(holder, getListData(toPosition), toPosition);
        }

        @Override
        public void onPageDestory(int position) {
        }
    }
}
