/*
 * Drives a list screen from a data list that the subclass supplies. onCreateView gets the list,
 * inflates the layout, checks that the shared list views exist, lets initViews run, and then wires
 * the adapter, pull-to-refresh, load-more footer, layout manager and failed-view clicks. When the
 * list is a MelnodexList, its update codes arrive through onListUpdate and are routed to the
 * begin, success and failure handlers, which switch between the loading bar, empty frame, failed
 * view and RecyclerView. onActivityCreated then starts the first fetch, or rebinds a list that
 * already holds items. onDestroyView unhooks the listener and scroll helper and nulls the views
 * and data references, so late callbacks are dropped by null checks.
 */
package com.soldaren.wallpaper.video;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.IMelnodexListListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.LoadMoreView;
import com.soldaren.common.ui.adapter.SimpleLoadMoreView;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.ui.view.SafeLinearLayoutManager;
import com.soldaren.common.utils.RVScrollHelper;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddNativeAd;

/**
 * Base list screen: subclasses supply the list, layout and adapter; MelnodexList updates are routed
 * to the loading, empty, failed and content views. Most behaviour is a no-op when the list is not
 * a MelnodexList.
 */
public abstract class WallpaperBaseListFragment<L extends AdapterData, A extends CommonAdapter> extends BaseFragment {
	private static final String TAG = "BaseListFragment";

	protected L mList;
	protected A mAdapter;
	protected WallpaperddNativeAd mWallpaperddNativeAd;
	/**
	 * Held in a field so the same reference can be removed in onDestroyView. It is created once
	 * and reused when the view is recreated.
	 */
	private IMelnodexListListener melnodexListListener;
	protected RecyclerView.ItemDecoration mItemDecoration;
	/**
	 * These two are read only in setupListViews, so addItemDecoration and setLayoutManager must be
	 * called from initViews or earlier. onDestroyView clears both, so each new view needs them set
	 * again.
	 */
	protected RecyclerView.LayoutManager mLayoutManager;

	protected View mView;
	protected SwipeRefreshLayout mListSRL;
	protected RecyclerView mListRv;
	protected View mListFailedView;
	protected ProgressBar mListLoadingPb;
	protected FrameLayout mEmptyFl;
	protected View mEmptyView;

	protected RVScrollHelper mRVScrollHelper;

	protected LoadMoreView mLoadMoreView;

	/**
	 * Time in milliseconds of the last full-list success. startRefreshing compares against it. It
	 * starts at 0, so the first pull-to-refresh is never throttled.
	 */
	protected long mLastRefreshTime;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// getList is called on every view creation. A null result aborts before anything is
		// inflated.
		this.mList = getList();
		if (this.mList == null) {
			throw new RuntimeException("BaseListFragment：list can not be null");
		}

		this.mView = inflater.inflate(getLayoutId(), container, false);

		this.mListSRL = this.mView.findViewById(R.id.list_srl);
		this.mListRv = this.mView.findViewById(R.id.list_rv);
		this.mListFailedView = this.mView.findViewById(R.id.list_failed_view);
		this.mListLoadingPb = this.mView.findViewById(R.id.list_loading_pb);
		this.mEmptyFl = this.mView.findViewById(R.id.list_empty_fl);
		// These four views must come from the shared base layout, because the state handlers below
		// toggle them without null checks.
		if (mListRv == null || mListFailedView == null || mListLoadingPb == null || mEmptyFl == null) {
			throw new RuntimeException("your layout must be include wallpaperdd_base_list");
		}
		// Adapter and ad are fetched after the views are found, so initViews can use both.
		// initViews runs before setupListViews, so the setters it calls are seen during wiring.
		this.mAdapter = getAdapter();
		this.mWallpaperddNativeAd = getWallpaperddNativeAd();

		initViews();

		setupListViews();

		return this.mView;
	}

	/**
	 * 初始化视图内容
	 */
	protected void initViews() {

	}


	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		onActivityCreatedRetrieveData();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// This stops list updates from reaching views that are about to be nulled. The instanceof
		// test is also false when mList is null.
		if (this.mList != null && this.mList instanceof MelnodexList) {
			((MelnodexList) this.mList).removeListener(melnodexListListener);
		}
		this.mList = null;
		this.mAdapter = null;
		this.mItemDecoration = null;
		this.mLayoutManager = null;
		this.mWallpaperddNativeAd = null;

		// The scroll helper exists only when a LinearLayoutManager was used, so it is removed only
		// in that case.
		if (this.mRVScrollHelper != null && this.mListRv != null) {
			this.mListRv.removeOnScrollListener(this.mRVScrollHelper.getOnScrollListener());
			this.mRVScrollHelper = null;
		}

		this.mView = null;
		this.mListRv = null;
		this.mListSRL = null;
		this.mListFailedView = null;
		this.mListLoadingPb = null;
		this.mEmptyView = null;
		this.mEmptyFl = null;
		this.mLoadMoreView = null;
	}

	/**
	 * set up，设置各种view的事件，回调等
	 */
	private void setupListViews() {
		// The listener is created lazily so the instance added here is the one removed in
		// onDestroyView.
		if (this.mList instanceof MelnodexList && this.melnodexListListener == null) {
			this.melnodexListListener = this::onListUpdate;
		}
		if (this.mList instanceof MelnodexList) {
			((MelnodexList) this.mList).addListener(this.melnodexListListener);
		}
		// An empty view passed to setEmptyView before this point is used. Otherwise the default
		// layout is inflated.
		if (this.mEmptyView == null) {
			this.mEmptyView = View.inflate(mActivity, R.layout.wallpaperdd_list_empty_default, null);
		}
		// 先清空，再添加空视图
		this.mEmptyFl.removeAllViews();
		this.mEmptyFl.addView(this.mEmptyView);

		this.mAdapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
				WallpaperBaseListFragment.this.onItemClick(view, holder, position);
			}

			@Override
			public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
				return WallpaperBaseListFragment.this.onItemLongClick(view, holder, position);
			}
		});
		if (mWallpaperddNativeAd != null) {
			mAdapter.setWallpaperddNativeAd(mWallpaperddNativeAd);
		}
		if (isCanRefresh()) {
			this.mListSRL.setOnRefreshListener(this::startRefreshing);
			this.mListSRL.setEnabled(true);
		} else {
			this.mListSRL.setEnabled(false);
			this.mListSRL.setOnRefreshListener(null);
		}

		if (isCanLoadMore()) {
			// The callback checks mList because the adapter can fire after onDestroyView has
			// cleared it.
			this.mAdapter.setOnLoadMoreListener(() -> {
				if (WallpaperBaseListFragment.this.mList == null) {
					return;
				}
				onLoadMoreRequested();
			});

			if (this.mLoadMoreView == null) {
				this.mLoadMoreView = new SimpleLoadMoreView();
			}
			this.mAdapter.setLoadMoreView(this.mLoadMoreView);

			// Only a MelnodexList can report more pages; any other list disables the footer.
			if (this.mList instanceof MelnodexList) {
				this.mAdapter.setHasMoreData(((MelnodexList) this.mList).hasMoreData());
			} else {
				this.mAdapter.setHasMoreData(false);
			}
		}
		if (this.mLayoutManager == null) {	// 未设置 layoutManager 时使用默认的
			this.mLayoutManager = new SafeLinearLayoutManager(this.mActivity);
		}
		// A layout manager already on the RecyclerView is kept. The scroll helper below is still
		// built from mLayoutManager, not from the RecyclerView's own manager.
		if (this.mListRv.getLayoutManager() == null) {
			this.mListRv.setLayoutManager(this.mLayoutManager);
		}
		if (this.mItemDecoration != null) {
			this.mListRv.addItemDecoration(this.mItemDecoration);
		}
		this.mListRv.setAdapter(this.mAdapter);
		if (this.mLayoutManager instanceof LinearLayoutManager) {	// 滚动辅助只针对 LinearLayoutManager 布局
			this.mRVScrollHelper = new RVScrollHelper(this.mListRv, (LinearLayoutManager) this.mLayoutManager);
			this.mListRv.addOnScrollListener(this.mRVScrollHelper.getOnScrollListener());
		}
		// Clicking the failed view retries through onLoadMoreFailedClick. The null check ignores
		// clicks after the view is destroyed.
		this.mListFailedView.setOnClickListener(view -> {
			if (WallpaperBaseListFragment.this.mList == null) {
				return;
			}
			onLoadMoreFailedClick();
		});
	}

	/**
	 * 子类重写此方法以获取 list 对象
	 *
	 * @return 获取的 list 对象，不能为 null
	 */
	protected abstract L getList();

	/**
	 * 子类重写此方法以获取 布局中 xml 文件的真正布局id
	 *
	 * @return xml 文件的布局 id，必须包含 wallpaperdd_base_list
	 */
	protected abstract int getLayoutId();

	/**
	 * 子类重写此方法以获取 布局中 xml 文件的 RecyclerView 适配器
	 *
	 * @return xml 文件的 RecyclerView 适配器
	 */
	protected abstract A getAdapter();

	/**
	 * 获得WallpaperddNativeAd对象
	 *
	 * @return WallpaperddNativeAd对象，可为 null
	 */
	protected abstract WallpaperddNativeAd getWallpaperddNativeAd();

	/**
	 * 是否支持刷新
	 *
	 * @return 判断是否支持下拉刷新
	 */
	protected abstract boolean isCanRefresh();

	/**
	 * 是否支持加载更多
	 *
	 * @return 是否开启滑动底部自动加载更多
	 */
	protected abstract boolean isCanLoadMore();

	protected void addItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
		this.mItemDecoration = itemDecoration;
	}

	protected void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
		this.mLayoutManager = layoutManager;
	}

	public void setLoadMoreView(LoadMoreView loadMoreView) {
		this.mLoadMoreView = loadMoreView;
	}

	public void setEmptyView(View emptyView) {
		if (emptyView == null) {
			return;
		}
		this.mEmptyView = emptyView;
	}

	/**
	 * onActivityCreated 时需要获取数据时调用
	 */
	protected void onActivityCreatedRetrieveData() {
		// Only a MelnodexList is fetched here. Any other list is left as the subclass gave it.
		if (!(this.mList instanceof MelnodexList)) {
			return;
		}

		// An empty list triggers retrieveData, whose progress comes back through onListUpdate. A
		// list that kept items from an earlier view is only rebound, with its hasMoreData flag
		// refreshed.
		if (this.mList.getListSize() == 0) {
			((MelnodexList) this.mList).retrieveData();
		} else {
			this.mAdapter.setHasMoreData(((MelnodexList) this.mList).hasMoreData());
			this.mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * list 是否为空
	 *
	 * @return list 中没有数据时返回 true
	 */
	protected boolean isEmpty() {
		// Assumes mList is non-null. Callers reached from onListUpdate pass its null check first.
		return this.mList.getListSize() == 0;
	}

	protected void onBeginLoadListForListEmpty() {
		this.mListRv.setVisibility(View.GONE);
	}

	protected void onBeginLoadList() {
		this.mListFailedView.setVisibility(View.GONE);
		this.mEmptyFl.setVisibility(View.GONE);

		if (isEmpty()) {
			onBeginLoadListForListEmpty();
		}

		// The full-screen spinner shows only for an empty MelnodexList that is not
		// force-retrieving. During a pull-to-refresh the swipe indicator is the only progress cue.
		if (isEmpty() && this.mList instanceof MelnodexList && !((MelnodexList) this.mList).isForceRetrieving()) {
			this.mListLoadingPb.setVisibility(View.VISIBLE);
		} else {
			this.mListLoadingPb.setVisibility(View.GONE);
		}
	}

	protected void onSuccessRetrieveDataForListEmpty() {
		this.mListRv.setVisibility(View.GONE);
		this.mEmptyFl.setVisibility(View.VISIBLE);
	}

	/**
	 * isLoadMoreSuccess true ends the footer's loading state. False rebinds the whole list,
	 * scrolls to the top and stamps mLastRefreshTime for the 5-second refresh throttle.
	 */
	protected void onSuccessRetrieveData(boolean isLoadMoreSuccess) {
		this.mListLoadingPb.setVisibility(View.GONE);
		this.mListFailedView.setVisibility(View.GONE);
		if (this.mList instanceof MelnodexList) {
			this.mAdapter.setHasMoreData(((MelnodexList) this.mList).hasMoreData());
		}
		if (this.mListSRL.isRefreshing()) {
			this.mListSRL.setRefreshing(false);
		}
		if (isEmpty()) {
			onSuccessRetrieveDataForListEmpty();
		} else {
			this.mListRv.setVisibility(View.VISIBLE);
			this.mEmptyFl.setVisibility(View.GONE);

			if (isLoadMoreSuccess) {
				DDLog.d(TAG, "onSuccessRetrieveData: loadMoreComplete");
				this.mAdapter.loadMoreComplete();
			} else {
				DDLog.d(TAG, "onSuccessRetrieveData: notifyDataSetChanged");
				this.mLastRefreshTime = System.currentTimeMillis();

				this.mAdapter.notifyDataSetChanged();
				if (this.mListRv != null) {
					DDLog.d(TAG, "onSuccessRetrieveData: scrollToPostion(0)");
					this.mListRv.scrollToPosition(0);
				}
			}
		}
	}

	protected void onFailRetrieveDataForListEmpty() {
		this.mListRv.setVisibility(View.GONE);
		this.mListFailedView.setVisibility(View.VISIBLE);
	}

	protected void onFailRetrieveDataForList() {
		ToastUtil.showShort("加载数据失败");
	}

	/**
	 * With no items, the failed view becomes the whole screen. With items, the list stays visible:
	 * a load-more failure goes to the footer and a full-load failure shows a toast.
	 */
	protected void onFailRetrieveData(boolean isLoadMoreFail) {
		this.mListLoadingPb.setVisibility(View.GONE);
		this.mEmptyFl.setVisibility(View.GONE);
		if (this.mListSRL.isRefreshing()) {
			this.mListSRL.setRefreshing(false);
		}

		if (isEmpty()) {
			onFailRetrieveDataForListEmpty();
		} else {
			this.mListRv.setVisibility(View.VISIBLE);
			this.mListFailedView.setVisibility(View.GONE);

			if (isLoadMoreFail) {
				this.mAdapter.loadMoreFail();
			} else {
				onFailRetrieveDataForList();
			}
		}
	}

	protected void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

	}

	protected boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
		return false;
	}

	/**
	 * Prevents duplicate page requests by asking for the next page only while more data exists and
	 * no retrieval is in flight.
	 */
	protected void onLoadMoreRequested() {
		if (this.mList instanceof MelnodexList && ((MelnodexList) this.mList).hasMoreData()
				&& !((MelnodexList) this.mList).isRetrieving()) {
			((MelnodexList) this.mList).retrieveData();
		}
	}

	/**
	 * Unlike onLoadMoreRequested, this retries without checking hasMoreData or isRetrieving.
	 */
	protected void onLoadMoreFailedClick() {
		if (this.mList instanceof MelnodexList) {
			((MelnodexList) this.mList).retrieveData();
		}
	}

	/**
	 * startRefreshing 开始刷新时被调用
	 */
	protected void onRefresh() {
		if (this.mList instanceof MelnodexList) {
			((MelnodexList) this.mList).forceRetrieveData();
		}
	}

	/**
	 * 需要子类继承
	 *
	 * @param list      回调 list
	 * @param what      回调内容
	 */
	protected void onSpecificListUpdate(MelnodexList list, int what) {
		// Reached for every code the switch in onListUpdate does not name. It stops the refresh
		// animation and rebinds the list.
		if (this.mListSRL.isRefreshing()) {
			this.mListSRL.setRefreshing(false);
		}
		this.mAdapter.notifyDataSetChanged();
	}

	/**
	 * 列表状态更新回调
	 *
	 * @param list       回调 list
	 * @param what       回调内容
	 */
	protected void onListUpdate(MelnodexList list, int what) {
		// Updates can arrive after onDestroyView nulled these fields, and are then dropped.
		if (this.mListSRL == null
				|| this.mList == null
				|| this.mAdapter == null
				|| this.mListFailedView == null) {
			return;
		}

		// 0/1：请求成功/失败，32/2：加载更多成功/失败，31：开始请求
		switch (what) {
			case 31:
				onBeginLoadList();
				break;
			case 0:
				onSuccessRetrieveData(false);
				break;
			case 1:
				onFailRetrieveData(false);
				break;
			case 32:
				onSuccessRetrieveData(true);
				break;
			case 2:
				onFailRetrieveData(true);
				break;
			default:
				onSpecificListUpdate(list, what);
		}
	}

	/**
	 * 设置显示刷新控件，设置列表显示，并刷新列表
	 */
	protected final void startRefreshing() {
		if (!(this.mList instanceof MelnodexList)) {
			return;
		}

		// 距上次刷新小于5s 时不刷新，只短暂显示刷新动画
		if (System.currentTimeMillis() - this.mLastRefreshTime < 5000) {
			DDLog.d(TAG, "startRefreshing: Time less than 5s");
			// For example, a pull 3000 ms after the last success shows the spinner for 1000 ms and
			// fetches nothing. A pull at 6000 ms falls through to onRefresh.
			if (!this.mListSRL.isRefreshing()) {
				this.mListSRL.setRefreshing(true);
			}
			// The delayed task reads mListSRL when it runs, and does nothing once the view is gone.
			CommonUtils.postDelayed(() -> {
				if (WallpaperBaseListFragment.this.mListSRL != null) {
					WallpaperBaseListFragment.this.mListSRL.setRefreshing(false);
				}
			}, 1000);
			return;
		}

		// A forced retrieval that is already running is not started a second time.
		if (this.mList == null || ((MelnodexList) this.mList).isForceRetrieving()) {
			return;
		}

		if (this.mListSRL != null && !this.mListSRL.isRefreshing()) {
			this.mListSRL.setRefreshing(true);
		}
		onRefresh();
	}
}
