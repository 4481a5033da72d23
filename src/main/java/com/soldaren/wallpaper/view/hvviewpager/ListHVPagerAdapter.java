/*
 * Pager adapter over an AdapterData list that recycles ViewHolders per view type. instantiateItem
 * takes a holder from that type's pool, creating one when the pool is empty. It records the holder
 * in activeHolders by position and attaches its view. destroyItem detaches the view and returns
 * the holder to the pool. A ListPageSwitchListener registered in the constructor turns select and
 * switch events into onItemSelected and onItemActivated calls. When a page's holder is not yet
 * active, the event is queued and replayed inside instantiateItem.
 */
package com.soldaren.wallpaper.view.hvviewpager;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class ListHVPagerAdapter<T> extends HVPagerAdapter {
    public static final int DEFAULT_VIEW_TYPE = Integer.MAX_VALUE - 1;
    private static final String TAG = "ListHVPagerAdapter";
    protected Activity mActivity;
    protected AdapterData<T> mData;
    protected int layoutId;
    /**
     * Maps position to holder for pages currently attached; destroyItem removes each entry.
     */
    private SparseArray<ViewHolder> activeHolders = new SparseArray<>();
    /**
     * Holds one stack of detached holders per view type; the last element is reused first.
     */
    private SparseArray<List<ViewHolder>> recycledHolders = new SparseArray<>();
    // 页面已被选中，等待 view 被 viewpager instantiate 后触发 onItemSelected
    private List<Integer> pendingRebindPositions = new ArrayList<>();
    // 页面切换完毕，正在等待 view 被 viewpager instantiate
    private Integer pendingPrimaryPosition = null;


    public ListHVPagerAdapter(Activity activity, @NonNull AdapterData<T> data) {
        // With layoutId 0, onCreateViewHolder throws unless getLayoutId or onCreateViewHolder is
        // overridden.
        this(activity, data, 0);
    }

    public ListHVPagerAdapter(Activity activity, @NonNull AdapterData<T> data, int layoutId) {
        mActivity = activity;
        mData = data;
        this.layoutId = layoutId;

        addOnPageSwitchListener(new ListPageSwitchListener());
    }

    protected int getLayoutId(int viewType) {
        return layoutId;
    }

    protected int getItemViewType(int position) {
        return DEFAULT_VIEW_TYPE;
    }

    @Override
    public int getCount() {
        return mData.getListSize();
    }

    public int getDataSize() {
        return mData.getListSize();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The key object returned by instantiateItem is the holder's view itself, so an identity
        // comparison is enough.
        return view == object;
    }


    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        int viewType = getItemViewType(position);
        List<ViewHolder> recycledList = recycledHolders.get(viewType);
        if (recycledList == null) {
            recycledList = new ArrayList<>();
            recycledHolders.put(viewType, recycledList);
        }
        // When the pool is empty, a new holder is created and pushed, so the pop below follows one
        // path either way.
        if (recycledList.isEmpty()) {
            ViewHolder viewHolder = onCreateViewHolder(container, viewType);
            recycledList.add(viewHolder);
        }
        ViewHolder viewHolder = recycledList.get(recycledList.size() - 1);
        recycledList.remove(recycledList.size() - 1);

        activeHolders.put(position, viewHolder);
        // The Integer cast makes remove take an object rather than an index. Only one queued copy
        // is removed per instantiation.
        if (pendingRebindPositions.contains(position)) {
            pendingRebindPositions.remove((Integer) position);
            onItemSelected(viewHolder, getItem(position), position);
        }
        // The null check comes before unboxing. Both pending callbacks run before the view is
        // added to the container.
        if (pendingPrimaryPosition != null && pendingPrimaryPosition == position) {
            pendingPrimaryPosition = null;
            onItemActivated(viewHolder, getItem(position), position);
        }
        container.addView(viewHolder.getConvertView());

        return viewHolder.getConvertView();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);

        // The pool is picked from getItemViewType at destroy time, so a position's type must stay
        // the same while it is attached.
        ViewHolder viewHolder = activeHolders.get(position);
        activeHolders.remove(position);
        onItemRecycled(viewHolder, getItem(position), position);
        int viewType = getItemViewType(position);
        List<ViewHolder> holderList = recycledHolders.get(viewType);
        if (holderList == null) {
            holderList = new ArrayList<>();
            recycledHolders.put(viewType, holderList);
        }
        holderList.add(viewHolder);
    }

    protected T getItem(int pos) {
        return mData.getData(pos);
    }

    protected ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = getLayoutId(viewType);
        // Any value at or below zero is rejected.
        if (layoutId > 0) {
            return ViewHolder.createViewHolder(parent.getContext(), parent, layoutId);
        } else {
            throw new IllegalArgumentException("layoutId can not be null");
        }
    }

    protected void onItemSelected(ViewHolder viewHolder, T item, int position) {
    }

    protected void onItemRecycled(ViewHolder viewHolder, T item, int position) {
    }

    protected abstract void onItemActivated(ViewHolder viewHolder, T item, int position);

    public class ListPageSwitchListener extends OnPageSwitchListener {

        @Override
        public void onPageSwitched(int prePos, int curPos) {
            if (activeHolders == null) {
                return;
            }
            // If the current page has no attached view yet, it is remembered so that
            // instantiateItem fires onItemActivated once the view exists. Otherwise the callback
            // fires now and any older pending value is cleared.
            ViewHolder viewHolder = activeHolders.get(curPos);
            if (viewHolder == null) {
                pendingPrimaryPosition = curPos;
            } else {
                pendingPrimaryPosition = null;
                onItemActivated(viewHolder, getItem(curPos), curPos);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (activeHolders == null) {
                return;
            }
            ViewHolder viewHolder = activeHolders.get(position);
            if (viewHolder == null) {
                // The position is queued, possibly more than once.
                pendingRebindPositions.add(position);
            } else {
                onItemSelected(viewHolder, getItem(position), position);
            }
        }

        @Override
        public void onPageStateChanged(int state) {
        }
    }
}
