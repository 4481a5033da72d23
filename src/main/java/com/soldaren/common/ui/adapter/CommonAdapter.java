/*
 * RecyclerView adapter that lays out one scrolling list as headers, list items with native ad rows
 * mixed in, footers, and a final load-more row, or an empty-view row when the list is empty. Items
 * come from AdapterData, and ad slots come from IAdapterNativeAd, which is given the span count
 * read from the layout manager. The row count is cached in itemCount. It is recomputed on attach
 * and by an observer on every notify, so changes to data or configuration show only after a
 * notify. A load starts when the load-more row binds while more data remains. The caller answers
 * with loadMoreComplete, loadMoreFail or setHasMoreData, and a failed load retries on a tap or on
 * a drag at the bottom. Subclasses bind items in convert and may map view types to layouts.
 */
package com.soldaren.common.ui.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.common.R;
import com.soldaren.common.advertisement.EAdStyle;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.ViewUtil;

import java.util.List;

/**
 * Adapter positions run: headers, then list items with ads inserted, then footers, then the
 * load-more row. For example, 2 headers, 10 items, 1 ad, 1 footer and load more give 15 rows, with
 * the footer at 13 and load-more at 14.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
	private static final String TAG = "CommonAdapter";

	/**
	 * View types reserved by the adapter and checked before any item type, so values from
	 * getRealItemViewType must differ from these and from the header and footer keys.
	 */
	public static final int ITEM_TYPE_AD = 0x7FFFFFFD;
	public static final int ITEM_TYPE_ITEM = 0x7FFFFFFE;
	public static final int ITEM_TYPE_LOAD_MORE = 0x7FFFFFFC;
	public static final int ITEM_TYPE_EMPTY = 0x7FFFFFFB;
	/**
	 * Each header and footer view type is its base plus its insertion index (see addHeaderView).
	 */
	public static final int ITEM_TYPE_FOOTER = 2147443647;
	public static final int ITEM_TYPE_HEADER = 2147463647;
	public Activity mActivity;//activity
	public AdapterData<T> mData;//数据
	private int layoutId;//item布局id

	/**
	 * Source of ad slots; while null, every ad query returns zero or false and no ad rows exist.
	 */
	private IAdapterNativeAd nativeAd;

	/**
	 * Cached row count returned by getItemCount. It is zero until onAttachedToRecyclerView and is
	 * recomputed by refreshItemCount on each observed notify.
	 */
	private int itemCount = 0;

	/**
	 * Keyed by view type, so a header's key is also the view type that getItemViewType returns and
	 * onCreateViewHolder looks up.
	 */
	private SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
	private SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();
	private View emptyView;
	private int emptyLayoutId;

	private CommonAdapter.AdapterDataObserver dataObserver;

	private RecyclerView recyclerView;
	private int spanCount = 1; // spanCount = gridLayoutManager.getSpanCount(). 一行有几列的意思。如果使用的是ListView, 则该值为1

	private LoadMoreView loadMoreView;
	/**
	 * True from a load-more request until loadMoreComplete, loadMoreFail or any data notify; it
	 * stops a second request when the row binds again.
	 */
	private boolean loadingMore = false;
	/**
	 * Starts false, so the load-more row switches to the end state on its first bind unless
	 * setHasMoreData(true) was called.
	 */
	private boolean hasMoreData = false;
	private OnLoadMoreListener loadMoreListener;

	private OnItemClickListener onItemClickListener;

	protected abstract void convert(ViewHolder helper, T item, int position);

	/**
	 * Payload-aware hook called from onBindViewHolder. The default ignores payloads and does a
	 * full bind, so override it to apply partial updates.
	 */
	protected void convert(ViewHolder helper, T item, int position, List<Object> payloads) {
		convert(helper, item, position);
	}

	/*
	 *  PICBLOCK 风格的广告的view的高度
	 */
	private int picBlockHeight;

	public CommonAdapter(Activity activity, @NonNull AdapterData<T> data) {
		this(activity, data, 0);
	}

	/**
	 * A layoutId of 0 works only if getRealLayoutId is overridden; otherwise creating an item
	 * holder throws.
	 */
	public CommonAdapter(Activity activity, @NonNull AdapterData<T> data, int layoutId) {
		this.mActivity = activity;
		this.mData = data;
		this.layoutId = layoutId;
	}

	public void addHeaderView(View header) {
		// The key is the base plus the current count, so the first header gets ITEM_TYPE_HEADER
		// and the second ITEM_TYPE_HEADER + 1. The cached row count includes it only after the
		// next refresh.
		headerViews.put(headerViews.size() + ITEM_TYPE_HEADER, header);
	}

	public void addFootView(View foot) {
		footerViews.put(footerViews.size() + ITEM_TYPE_FOOTER, foot);
	}

	public int getHeadersCount() {
		return headerViews.size();
	}

	public int getFootersCount() {
		return footerViews.size();
	}

	public View getHeaderView(int index) {
		// index is the insertion order, not an adapter position; getItemViewType shows headers in
		// the reverse of this order.
		return headerViews.get(index + ITEM_TYPE_HEADER);
	}

	public View getFootView(int index) {
		return footerViews.get(index + ITEM_TYPE_FOOTER);
	}

	protected T getListData(int position) {
		return mData.getListData(position);
	}

	protected int getListSize() {
		return mData.getListSize();
	}

	/**
	 * The ad count depends on both list size and spanCount, so it is only correct once spanCount
	 * has been read on attach.
	 */
	private int getNativeAdCount() {
		if (nativeAd == null) {
			return 0;
		} else {
			return nativeAd.getAdCount(getListSize(), spanCount);
		}
	}

	public int getSpanCount() {
		return spanCount;
	}

	/**
	 * position here counts from the first row after the headers and includes ad rows, while
	 * frontAdNumForListPos takes a plain list index.
	 */
	public int frontAdNum(int position) {
		if (nativeAd == null) {
			return 0;
		} else {
			return nativeAd.frontAdNum(position, spanCount);
		}
	}

	public int frontAdNumForListPos(int listPos) {
		if (nativeAd == null) {
			return 0;
		} else {
			return nativeAd.frontAdNumForListPos(listPos, spanCount);
		}
	}

	public boolean isAdpos(int position) {
		if (nativeAd == null) {
			return false;
		} else {
			return nativeAd.isAdPos(position, spanCount);
		}
	}

	public boolean isFullLineStyle() {
		if (nativeAd == null) {
			return false;
		} else {
			return nativeAd.getAdStyle() == EAdStyle.FULLLINE;
		}
	}

	public boolean isPicBlockStyle() {
		if (nativeAd == null) {
			return false;
		} else {
			return nativeAd.getAdStyle() == EAdStyle.PICBLOCK;
		}
	}

	private int getLoadMoreCount() {
		return shouldShowLoadMore() ? 1 : 0;
	}

	/**
	 * Last row; only meaningful while shouldShowLoadMore is true.
	 */
	private int getLoadMorePosition() {
		return getItemCount() - 1;
	}

	private boolean isEmptyViewShown() {
		// Needs an empty view or layout and an empty list. Headers and footers still surround the
		// empty row, and the load-more row is absent since it needs a non-empty list.
		return (emptyView != null || emptyLayoutId != 0) && getListSize() == 0;
	}

	public void setEmptyView(View emptyView) {
		this.emptyView = emptyView;
	}

	public void setEmptyView(int emptyLayoutId) {
		this.emptyLayoutId = emptyLayoutId;
	}

	private boolean isScrollable() {
		if (recyclerView == null) {
			return false;
		}

		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager == null) {
			return false;
		}

		// 第一个完整可见的 item 不在最前，或最后一个完整可见的 item 不在最后，即可以滚动
		if(layoutManager instanceof LinearLayoutManager) {
			LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
			if(mData == null) {
				return false;
			}

			int first = manager.findFirstCompletelyVisibleItemPosition();
			int last = manager.findLastCompletelyVisibleItemPosition();

			return first > 0 || last < getItemCount() - 1;
		} else if(layoutManager instanceof StaggeredGridLayoutManager) {
			StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) layoutManager;
			if(mData == null) {
				return false;
			}

			int[] first = manager.findFirstCompletelyVisibleItemPositions(null);
			int[] last = manager.findLastCompletelyVisibleItemPositions(null);

			int min = first[0];
			int max = last[0];
			for(int item: last) {
				if(max < item) {
					max = item;
				}
			}

			for(int item: first) {
				if(min > item) {
					min = item;
				}
			}

			return min > 0 || max < getItemCount() - 1;
		}

		return false;
	}

	@Override
	@NonNull
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		ViewHolder holder;
		// Reserved types are tested first, then header and footer keys. The empty branch tests
		// adapter state rather than viewType, so it is what handles ITEM_TYPE_EMPTY.
		if (viewType == ITEM_TYPE_AD) {
			holder = ViewHolder.createViewHolder(parent.getContext(), parent, R.layout.common_item_ad_container);
		} else if (viewType == ITEM_TYPE_LOAD_MORE) {
			holder = ViewHolder.createViewHolder(parent.getContext(),
					loadMoreView.createView(parent.getContext(), parent));
			// A tap retries only when the last load failed; in any other status the click does
			// nothing.
			holder.itemView.setOnClickListener(v -> {
				if (loadMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_FAIL) {
					loadingMore = true;
					loadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_LOADING);
					if (loadMoreListener != null) {
						loadMoreListener.onLoadMoreRequested();
					}
				}
			});
		} else if (headerViews.get(viewType) != null) {
			// header
			holder = ViewHolder.createViewHolder(parent.getContext(), headerViews.get(viewType));
		} else if (footerViews.get(viewType) != null) {
			// footer
			holder = ViewHolder.createViewHolder(parent.getContext(), footerViews.get(viewType));
		} else if (isEmptyViewShown()) {
			if (emptyView != null) {
				holder = ViewHolder.createViewHolder(parent.getContext(), emptyView);
			} else {
				holder = ViewHolder.createViewHolder(parent.getContext(), parent, emptyLayoutId);
			}
		} else {
			// Layout comes from getRealLayoutId, so subclasses can give each item type its own
			// layout; only regular items get click listeners.
			int realLayoutId = getRealLayoutId(viewType);
			if (realLayoutId <= 0) {
				throw new IllegalArgumentException("layoutId can not be null");
			}
			holder = ViewHolder.createViewHolder(parent.getContext(), parent, realLayoutId);
			bindItemClickListeners(holder);
		}
		return holder;
	}

	/**
	 * All binding goes through the payload overload below, so this one stays empty.
	 */
	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position, @Nullable List<Object> payloads) {
		DDLog.d(TAG, "onBindViewHolder: position = " + position);
		int viewType = getItemViewType(position);
		if (viewType == ITEM_TYPE_AD) {
			ViewGroup adLayout = (ViewGroup) holder.getView(R.id.ad_container_fl);
			// Full-line ads are made full-span here for staggered grids, while grid width comes
			// from the SpanSizeLookup. Pic-block ads fill the width and take the item height.
			if(isFullLineStyle()) {
				setFullSpan(holder);
			} else if(isPicBlockStyle()) {
				ViewGroup.LayoutParams layoutParams = adLayout.getLayoutParams();
				if (layoutParams == null) {
					layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				// 瀑布流时高度自适应，否则使用测得的 item 高度
				if (recyclerView != null && recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
					layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else {
					// picBlockHeight is measured from the first regular item bound while the
					// pic-block style is active, so an ad bound before that measurement gets the
					// field's initial value.
					layoutParams.height = picBlockHeight;
				}

				adLayout.setLayoutParams(layoutParams);
			}

			// The ad source receives the raw adapter position, headers included.
			nativeAd.showNativeAd(mActivity, adLayout, position);
		} else if (viewType == ITEM_TYPE_LOAD_MORE) {
			// Binding the load-more row is what starts a load, and only when no load is pending
			// and the status is default or loading. With no more data, the row switches to end
			// instead.
			if (!loadingMore && (loadMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_LOADING ||
					loadMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_DEFAULT)) {
				if (hasMoreData) {
					loadingMore = true;
					loadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_LOADING);
					if (loadMoreListener != null) {
						loadMoreListener.onLoadMoreRequested();
					}
				} else {
					loadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_END);
				}
			}
		} else if (isHeaderPosition(position)) {
			return;
		} else if (isFooterPosition(position)) {
			return;
		} else if (isEmptyViewShown()) {
			return;
		} else {
			// Adapter position to list index: with 1 header, position 5 and 1 ad in front of slot
			// 4, _id is 4 and realPos is 3.
			int _id = position - getHeadersCount();
			int realPos = _id - frontAdNum(_id);
			convert(holder, getListData(realPos), realPos, payloads);

			// Measured once and reused as the height of pic-block ads in list layouts.
			if ((picBlockHeight <= 0) && (nativeAd != null) && (nativeAd.getAdStyle() == EAdStyle.PICBLOCK)) {
				// 只计算一次
				ViewUtil.advanceMeasureView(holder.getConvertView());
				picBlockHeight = holder.getConvertView().getMeasuredHeight();
			}
		}
	}

	/**
	 * Recomputes the cached count itself and inserts the new rows before the footers and load-more
	 * row. For example, 2 headers, 10 items, 1 footer, load more and no ads give 14 rows; growing
	 * to 15 items gives 19, so 5 rows are inserted at 14 - 1 - 1 = 12. If the count did not grow,
	 * nothing is notified.
	 */
	public void loadMoreComplete() {
		loadingMore = false;

		int loadMoreCount = getLoadMoreCount();
		int originCount = getItemCount();
		refreshItemCount();

		if (getItemCount() > originCount) {
			// loadMoreCount was taken before the refresh, so if the list was empty before the
			// load, the status is left as it was.
			if (loadMoreCount > 0) {
				loadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
			}
			notifyItemRangeInserted(originCount - loadMoreCount - getFootersCount(), getItemCount() - originCount);
		}
	}

	/**
	 * The FAIL status is what lets a tap on the row or a drag at the bottom retry.
	 */
	public void loadMoreFail() {
		loadingMore = false;
		if (loadMoreView != null) {
			loadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_FAIL);
		}
	}

	/**
	 * Acts on the load-more view's status directly; no rebind is requested.
	 */
	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
		if (loadMoreView != null) {
			if (this.hasMoreData) {
				loadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
			} else {
				loadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_END);
			}
		}
	}

	private boolean shouldShowLoadMore() {
		// Needs a listener, a load-more view and a non-empty list, so an empty list never shows
		// the load-more row.
		return loadMoreListener != null && loadMoreView != null && getListSize() > 0;
	}

	@Override
	public int getItemCount() {
		return itemCount;
	}

	private void refreshItemCount() {
		// Sum of list items, ads, the load-more row, headers, footers and the empty row. The empty
		// row and the load-more row never both count, since one needs an empty list and the other
		// a non-empty one.
		itemCount = getListSize();

		itemCount += getNativeAdCount();

		itemCount += getLoadMoreCount();

		itemCount += getHeadersCount();
		itemCount += getFootersCount();

		if ((emptyView != null || emptyLayoutId != 0) && getListSize() == 0) {
			itemCount += 1;
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Ads are looked up only between the headers and the footers, with the position counted
		// from the first row after the headers.
		if (position>=getHeadersCount() && (position<getItemCount() - getFootersCount() - getLoadMoreCount())) {
			if (isAdpos(position - getHeadersCount())) {//为广告位
				return ITEM_TYPE_AD;
			}
		}
		if (shouldShowLoadMore() && position == getLoadMorePosition()) {
			return ITEM_TYPE_LOAD_MORE;
		}
		if (isHeaderPosition(position)) {
			// SparseArray keys are sorted ascending, so position 0 maps to the last key. With
			// headers A then B added, B is shown first.
			return headerViews.keyAt(getHeadersCount() - 1 - position);
		}
		if (isFooterPosition(position)) {
			// The first footer position maps to keyAt(0), so footers show in insertion order. For
			// example, 14 rows, 1 load-more row and 2 footers put footers 0 and 1 at positions 11
			// and 12.
			return footerViews.keyAt(position - getItemCount() + getLoadMoreCount() + getFootersCount());
		}
		if (isEmptyViewShown()) {
			return ITEM_TYPE_EMPTY;
		}

		// Subclasses receive the list index, with headers and ads removed.
		return getRealItemViewType(position - getHeadersCount() - frontAdNum(position - getHeadersCount()));
	}

	/**
	 * Override to return several item types; the value is passed to getRealLayoutId when a holder
	 * is created.
	 */
	protected int getRealItemViewType(int position) {
		return ITEM_TYPE_ITEM;
	}

	protected int getRealLayoutId(int viewType) {
		return layoutId;
	}

	private boolean isHeaderPosition(int position) {
		return position < getHeadersCount();
	}

	private boolean isFooterPosition(int position) {
		return position >= getItemCount() - getLoadMoreCount() - getFootersCount() && position < getItemCount() - getLoadMoreCount();
	}

	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
		// Span count from the layout manager feeds every ad-position query; other layout managers
		// count as one column.
		this.recyclerView = recyclerView;
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager instanceof GridLayoutManager) {
			final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
			spanCount = gridLayoutManager.getSpanCount();
			// Rows that must fill the grid width take spanCount cells; regular items and
			// non-full-line ads take one.
			gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					int viewType = getItemViewType(position);
					if (viewType == ITEM_TYPE_AD && isFullLineStyle()) {
						return spanCount;
					}
					if (viewType == ITEM_TYPE_LOAD_MORE) {
						return spanCount;
					}
					if (headerViews.get(viewType) != null) {
						return spanCount;
					}
					if (footerViews.get(viewType) != null) {
						return spanCount;
					}
					if (isEmptyViewShown()) {
						return spanCount;
					}
					return 1;
				}
			});
		} else if(layoutManager instanceof StaggeredGridLayoutManager) {
			spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
		}else {
			spanCount = 1;
		}
		// Registered once per attach and detach pair; it keeps itemCount in step with notifies.
		if (dataObserver == null) {
			dataObserver = new AdapterDataObserver();
			registerAdapterDataObserver(dataObserver);
		}
		recyclerView.addOnScrollListener(new ScrollLoadListener());
		// Runs last so ads are counted with the new spanCount.
		refreshItemCount();
	}

	@Override
	public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		// Once detached, notifies no longer refresh itemCount until the next attach.
		if (dataObserver != null) {
			unregisterAdapterDataObserver(dataObserver);
			dataObserver = null;
		}
	}

	/**
	 * 针对瀑布流模式，让特定的 view 撑满一行
	 */
	@Override
	public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
		int position = holder.getLayoutPosition();
		if (getItemViewType(position) == ITEM_TYPE_LOAD_MORE) {
			setFullSpan(holder);
			return;
		}
		if (isHeaderPosition(position) || isFooterPosition(position)) {
			setFullSpan(holder);
			return;
		}
		// Ad rows are not handled here; full-line ads get full span in onBindViewHolder.
		if (isEmptyViewShown()) {
			setFullSpan(holder);
		}
	}

	/**
	 * 通用方法。如果使用的是 StaggeredGridLayoutManager, 设置 fullSpan 以撑满整行。
	 */
	private void setFullSpan(RecyclerView.ViewHolder holder) {
		ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
		// Other layout managers ignore the call; grid width comes from the SpanSizeLookup.
		if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
			((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
		}
	}

	/**
	 * Retries a failed load when a drag starts while the final row is already on screen at the
	 * bottom.
	 */
	private class ScrollLoadListener extends RecyclerView.OnScrollListener {

		@Override
		public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			// 类似处理滑动最底部监听时用addOnScrollListener来实现
			if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {  //首先判断是否是拖拽引起的滚动
				// STATE_SETTLING: 手指不在屏幕上，屏幕依然滚动弹跳
				// STATE_DRAGGING: 手指还在屏幕上
				// STATE IDLE: 没有弹跳，屏幕完全静止
				if(recyclerView.getLayoutManager() == null) {
					return;
				}

				View lastChildView = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
				if (lastChildView == null) {
					return;
				}
				int lastChildBottom = lastChildView.getBottom();
				int recyclerBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
				// 得到 lastChildView 的 adapterPosition
				int lastPosition = recyclerView.getLayoutManager().getPosition(lastChildView);

				// Both must hold: the last attached child is the final adapter row, and its bottom
				// equals the list's bottom minus its bottom padding.
				if (lastChildBottom == recyclerBottom && lastPosition == recyclerView.getLayoutManager().getItemCount() - 1) { // 手指到屏幕底部了
					if (loadMoreView != null && loadMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_FAIL) {
						loadingMore = true;
						loadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_LOADING);
						if (loadMoreListener != null) {
							loadMoreListener.onLoadMoreRequested();
						}
					}
				}
			}
		}
	}

	/**
	 * Every kind of notify recomputes the cached count and clears the pending-load flag; the
	 * load-more status itself is left unchanged.
	 */
	private class AdapterDataObserver extends RecyclerView.AdapterDataObserver {
		@Override
		public void onChanged() {
			super.onChanged();
			refreshItemCount();
			loadingMore = false;
		}

		@Override
		public void onItemRangeChanged(int positionStart, int itemCount) {
			super.onItemRangeChanged(positionStart, itemCount);
			refreshItemCount();
			loadingMore = false;
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			super.onItemRangeInserted(positionStart, itemCount);
			refreshItemCount();
			loadingMore = false;
		}

		@Override
		public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
			super.onItemRangeMoved(fromPosition, toPosition, itemCount);
			refreshItemCount();
			loadingMore = false;
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			super.onItemRangeRemoved(positionStart, itemCount);
			refreshItemCount();
			loadingMore = false;
		}
	}

	public void setLoadMoreView(LoadMoreView loadMoreView) {
		this.loadMoreView = loadMoreView;
	}

	/**
	 * Setting a listener installs SimpleLoadMoreView when none was set. A null listener hides the
	 * row through shouldShowLoadMore but keeps the view.
	 */
	public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
		if (this.loadMoreListener != null) {
			if (loadMoreView == null) {
				loadMoreView = new SimpleLoadMoreView();
			}
		}
	}

	public interface OnLoadMoreListener {
		void onLoadMoreRequested();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

		boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
	}

	/**
	 * List index to adapter position: headers plus index plus ads before it. For example, 1
	 * header, index 6 and 1 ad before it notify position 8.
	 */
	public void notifyDataItemChanged(int position) {
		notifyItemChanged(getHeadersCount() + position + frontAdNumForListPos(position));
	}

	public void notifyDataItemChanged(int position, Object payload) {
		notifyItemChanged(getHeadersCount() + position + frontAdNumForListPos(position), payload);
	}

	public void notifyDataItemInserted(int position){
		notifyItemInserted(getHeadersCount() + position + frontAdNumForListPos(position));
	}

	public void notifyDataItemRemoved(int position) {
		// Notifies only when the mapped position is within the cached count. Once the list is
		// empty, a full refresh follows so rows that depend on an empty list are rebuilt.
		int realPos = getHeadersCount() + position + frontAdNumForListPos(position);
		if (realPos < getItemCount()) {
			notifyItemRemoved(realPos);
			if (getListSize() == 0) {
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Only the start is mapped; itemCount is passed on unchanged.
	 */
	public void notifyDataItemRangeChanged(int positionStart, int itemCount) {
		notifyItemRangeChanged(getHeadersCount() + positionStart + frontAdNumForListPos(positionStart), itemCount);
	}

	public void notifyDataItemRangeChanged(int positionStart, int itemCount, Object payload) {
		notifyItemRangeChanged(getHeadersCount() + positionStart + frontAdNumForListPos(positionStart), itemCount, payload);
	}

	/**
	 * The ad source's rows enter the cached count only at the next refresh, such as attach or a
	 * notify.
	 */
	public void setWallpaperddNativeAd(IAdapterNativeAd nativeAd) {
		this.nativeAd = nativeAd;
	}

	/**
	 * The position is computed at click time from the layout position, so listeners get the
	 * current list index with headers and ads removed.
	 */
	private void bindItemClickListeners(ViewHolder viewHolder) {
		viewHolder.getConvertView().setOnClickListener(v -> {
			if (onItemClickListener != null) {
				onItemClickListener.onItemClick(v, viewHolder, viewHolder.getLayoutPosition() - getHeadersCount() - frontAdNum(viewHolder.getLayoutPosition() - getHeadersCount()));
			}
		});
		viewHolder.getConvertView().setOnLongClickListener(v -> {
			if (onItemClickListener != null) {
				return onItemClickListener.onItemLongClick(v, viewHolder, viewHolder.getLayoutPosition() - getHeadersCount() - frontAdNum(viewHolder.getLayoutPosition() - getHeadersCount()));
			}
			return false;
		});
	}

	@Deprecated
	private void attachAdVisibilityListener() {
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			private int lastFirstPosition = -1;
			private int lastLastPosition = -1;

			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
				if (layoutManager instanceof LinearLayoutManager) {
					final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
					final int last = linearLayoutManager.findLastVisibleItemPosition();
					final int first = linearLayoutManager.findFirstVisibleItemPosition();

					if (first != lastFirstPosition) {
						// 上滑广告可见
						if(lastFirstPosition > first && getItemViewType(first) == ITEM_TYPE_AD) {
							final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(first);
							if(holder instanceof ViewHolder) {
								onBindViewHolder((ViewHolder) holder, first, null);
							}
						}
						lastFirstPosition = first;
					}

					if (last != lastLastPosition) {
						// 下滑广告可见
						if(lastLastPosition < last && getItemViewType(last) == ITEM_TYPE_AD) {
							final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(last);
							if(holder instanceof ViewHolder) {
								onBindViewHolder((ViewHolder) holder, last, null);
							}
						}
						lastLastPosition = last;
					}

				}
			}
		});
	}
}
