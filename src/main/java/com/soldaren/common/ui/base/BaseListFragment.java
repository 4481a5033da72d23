/*
 * Hosts a RecyclerView list with pull-to-refresh and load-more, backed by a list and adapter the
 * subclass supplies, and switches between showing the list, a loading bar, an empty page and a
 * failure page. onCreateView asks for the list, inflates the layout, checks the required views,
 * then wires the adapter, refresh and load-more listeners in setupList. onActivityCreated then
 * starts the first load. For a MelnodexList, update messages arrive in onListUpdate, which
 * dispatches to the begin, success and fail handlers; these set view visibility and adapter state.
 * onDestroyView unregisters the listener and drops every view and data reference, so each new view
 * rebuilds them.
 */
package com.soldaren.common.ui.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.soldaren.common.R;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.IMelnodexListListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.adapter.LoadMoreView;
import com.soldaren.common.ui.adapter.SimpleLoadMoreView;
import com.soldaren.common.ui.view.SafeLinearLayoutManager;
import com.soldaren.common.utils.ToastUtil;

public abstract class BaseListFragment<L extends AdapterData, A extends CommonAdapter> extends BaseFragment {
    protected View mView;
    protected SwipeRefreshLayout mListSRL;
    protected RecyclerView mListRv;
    // protected 的所有变量，一般是为了让子类访问
    protected L mList;
    protected A mAdapter;   // 注意，这是 protected 的
    protected RecyclerView.LayoutManager mLayoutManager;    // mLayoutManager 一般情况下不为空
    protected RecyclerView.ItemDecoration mItemDecoration;  // 默认没有 mItemDecoration
    protected IAdapterNativeAd mAdapterNativeAd;    // 默认没有 mAdapterNativeAd
    protected ProgressBar mListLoadingPb;
    protected View mListFailedView;    // 显示加载失败。例如网络故障
    /**
     * Time in milliseconds of the last successful full (not load-more) retrieval. startRefreshing
     * uses it to allow at most one real refresh every 5 seconds. The initial zero means the first
     * pull always reaches the real refresh branch.
     */
    protected long mLastRefreshTime = 0;

    // 从外部指定数据为空时的页面显示。null： 展示默认的显示
    // 这是protected，这表示本类不限制子类如何布局空数据页面
    protected View mEmptyView;
    protected FrameLayout mEmptyFl;

    /**
     * Footer set through setLoadMoreView. If it is still null when load-more is enabled, setupList
     * falls back to a SimpleLoadMoreView.
     */
    protected LoadMoreView mLoadMoreView;

    /**
     * Created once per fragment instance and kept across view recreations. The same reference is
     * added in setupList and removed in onDestroyView.
     */
    private IMelnodexListListener listener;

    private static final String LOG_TAG = "BaseListFragment";

    public BaseListFragment() {
        super();
    }

    /**
     * 设置列表底部加载更多的布局
     */
    public void setLoadMoreView(LoadMoreView loadMoreView) {
        mLoadMoreView = loadMoreView;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list is requested before inflation, so a subclass that returns null fails here
        // before any view work happens.
        mList = getList();
        if (mList == null) {
            throw new RuntimeException("BaseListFragment：list can not be null");
        }

        mView = inflater.inflate(getLayoutId(), container, false);
        mListSRL = (SwipeRefreshLayout) mView.findViewById(R.id.list_srl);
        mListRv = (RecyclerView) mView.findViewById(R.id.list_rv);
        mListFailedView = mView.findViewById(R.id.list_failed_view);
        mListLoadingPb = (ProgressBar) mView.findViewById(R.id.list_loading_pb);
        mEmptyFl = (FrameLayout) mView.findViewById(R.id.list_empty_fl);
        // These four views must come from the included base list layout. The handlers later change
        // their visibility without any null checks.
        if (mListRv == null || mListFailedView == null || mListLoadingPb == null || mEmptyFl == null) {
            throw new RuntimeException("your layout must be include wallpaperdd_base_list");
        }

        mAdapter = getAdapter();
        mAdapterNativeAd = getAdapterNativeAd();

        // initViews runs before setupList. A subclass can therefore set mLayoutManager,
        // mItemDecoration, mEmptyView or mLoadMoreView there and have them applied. Because
        // onDestroyView clears those fields, they must be set again for every new view.
        initViews();
        setupList();
        return mView;
    }

    protected void initViews() {}

    /**
     * 子类提供 布局——<include layout="@layout/wallpaperdd_base_list"></>
     */
    protected abstract int getLayoutId();

    /**
     * 子类必须提供 A
     */
    protected abstract A getAdapter();

    /**
     * 子类提供 mAdapterNativeAd，可以返回 null
     */
    protected abstract IAdapterNativeAd getAdapterNativeAd();

    /**
     * 子类必须提供 L
     */
    protected abstract L getList();

    /**
     * 初始化一些控件和数据
     */
    private void setupList() {
        // The listener forwards every MelnodexList message to onListUpdate. The null check keeps
        // one instance, so removeListener in onDestroyView matches what was added.
        if (mList instanceof MelnodexList && listener == null) {
            listener = this::onListUpdate;
        }
        if (mList instanceof MelnodexList) {
            ((MelnodexList) mList).addListener(listener);
        }


        // Falls back to the default empty layout. Since onDestroyView clears mEmptyView, a
        // recreated view shows the default unless setEmptyView is called again before
        // onCreateView.
        if (mEmptyView == null) {
            mEmptyView = View.inflate(mActivity, R.layout.common_list_empty_default, null);
        }
        // Clearing first keeps the frame holding a single empty view, even if this frame already
        // has children.
        mEmptyFl.removeAllViews();
        mEmptyFl.addView(mEmptyView);

        // item 的点击事件
        mAdapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                BaseListFragment.this.onItemClick(view, viewHolder, position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return BaseListFragment.this.onItemLongClick(view, viewHolder, position);
            }
        });
        if (mAdapterNativeAd != null) {
            mAdapter.setWallpaperddNativeAd(mAdapterNativeAd);
        }

        // 下拉刷新
        if (isCanRefresh()) {
            // Pull gestures go through startRefreshing, so the 5-second throttle applies to every
            // swipe.
            mListSRL.setOnRefreshListener(this::startRefreshing);
            mListSRL.setEnabled(true);
        } else {
            // 没有下拉刷新
            mListSRL.setEnabled(false);
            mListSRL.setOnRefreshListener(null);
        }

        // 上拉加载更多
        if (isCanLoadMore()) {
            // 重要，触发加载更多数据（前提是数据还有更多）
            mAdapter.setOnLoadMoreListener(() -> {
                // The adapter can still fire after onDestroyView has cleared mList, so the request
                // is dropped in that case.
                if (mList == null) {
                    return;
                }

                onLoadMoreRequested();
            });

            if (mLoadMoreView == null) {
                mLoadMoreView = new SimpleLoadMoreView();
            }
            // 设置底部加载更多的布局
            mAdapter.setLoadMoreView(mLoadMoreView);
            if (mList instanceof MelnodexList) {
                // Lists that are not MelnodexList never report more data, so the load-more footer
                // never triggers for them.
                mAdapter.setHasMoreData(((MelnodexList)mList).hasMoreData());
            } else {
                mAdapter.setHasMoreData(false);
            }
        }

        if (mLayoutManager == null) {
            mLayoutManager = new SafeLinearLayoutManager(mActivity);
        }
        // If the RecyclerView already has a layout manager, for example one set by the layout
        // itself, that one is kept and mLayoutManager is not attached.
        if (mListRv.getLayoutManager() == null) {
            mListRv.setLayoutManager(mLayoutManager);
        }
        if (mItemDecoration != null) {
            mListRv.addItemDecoration(mItemDecoration);
        }
        mListRv.setAdapter(mAdapter);

        // A tap on the failure page retries the load. For a MelnodexList this calls retrieveData,
        // which restarts the begin/success/fail message cycle.
        mListFailedView.setOnClickListener(v -> {
            if (mList == null) {
                return;
            }

            onLoadMoreFailedClick();
        });
    }

    protected abstract boolean isCanRefresh();

    protected abstract boolean isCanLoadMore();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onActivityCreatedRetrieveData();
    }

    /**
     * 由子类来触发加载数据
     * 刷新逻辑，子类可以覆盖
     */
    protected void onActivityCreatedRetrieveData() {
        // A list that is not a MelnodexList sends no messages, so the subclass must load and
        // display it itself.
        if (!(mList instanceof MelnodexList)) {
            return;
        }

        // An empty list starts a normal retrieval. A list that kept its data, for example after
        // the view was recreated, only re-syncs the footer state and rebinds, with no new request.
        if (mList.getListSize() == 0) {
            ((MelnodexList)mList).retrieveData();
        } else {
            mAdapter.setHasMoreData(((MelnodexList) mList).hasMoreData());
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 当列表项点击的时候的回调事件
     * @param view     被点击的item的根视图
     * @param holder   被点击的item的view holder
     * @param position 被点击的item所在的位置（从0开始）
     */
    protected void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * 当列表项长按的时候的回调事件
     * @param view     被长按的item的根视图
     * @param holder   被长按的item的view holder
     * @param position 被长按的item所在的位置（从0开始）
     * @return 本事件是否已经被消费
     */
    protected boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        return false;
    }

    protected final void startRefreshing() {
        if (!(mList instanceof MelnodexList)) {
            return;
        }

        // 如果当前时间离着上次刷新的时间小于5秒，那么只转转，不刷新
        if ((System.currentTimeMillis() - mLastRefreshTime) < 5000) {
            DDLog.d(LOG_TAG, "startRefreshing: Time less than 5s");
            if (!mListSRL.isRefreshing()) {
                mListSRL.setRefreshing(true);
            }
            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> {
                        if (mListSRL != null) {
                            mListSRL.setRefreshing(false);
                        }
                    }, 1000);

        } else {
            // 时间超过5秒，才刷新
            if (mList == null || ((MelnodexList) mList).isForceRetrieving()) {
                return;
            }
            if (mListSRL != null && !mListSRL.isRefreshing()) {
                mListSRL.setRefreshing(true);
            }
            onRefresh();
        }

    }

    /**
     * 刷新请求触发回调事件
     * 子类可以覆盖
     */
    protected void onRefresh() {
        if (mList instanceof MelnodexList) {
            ((MelnodexList)mList).forceRetrieveData();
        }
    }

    // 是否为空列表，子类覆盖这个函数来实现自己的判断
    protected boolean isEmpty() {
        // The begin, success and fail handlers use this check to pick their empty-list branches.
        // Overriding it changes all three.
        return (mList.getListSize() == 0);
    }

    /**
     * 当有开始加载列表数据事件通知的回调事件
     * 本事件是在有开始加载数据需要显示加载进度页面时触发
     */
    protected void onBeginLoadList() {
        mListFailedView.setVisibility(View.GONE);
        mEmptyFl.setVisibility(View.GONE);
        if (isEmpty()) {
            onBeginLoadListForListEmpty();
        }
        // The centre loading bar appears only for an empty list under a normal retrieval. A
        // pull-to-refresh calls forceRetrieveData and already shows the swipe spinner. So an
        // initial retrieveData on an empty list shows the bar, while a forced refresh of the same
        // empty list hides it.
        if (isEmpty() && (mList instanceof MelnodexList) && !((MelnodexList) mList).isForceRetrieving()) {
            // 列表为空且不是强制刷新时，显示加载progressbar
            mListLoadingPb.setVisibility(View.VISIBLE);
        } else {
            mListLoadingPb.setVisibility(View.GONE);
        }
    }

    /**
     * 开始加载列表数据的时候，并且列表现在为空的情况下触发
     * 子类可以重载本函数，做相应的显示调整
     */
    protected void onBeginLoadListForListEmpty() {
        mListRv.setVisibility(View.GONE);
    }

    /**
     * 当成功获取数据触发事件的回调事件
     * @param isLoadMore 是否为加载更多
     */
    protected void onSuccessRetrieveData(boolean isLoadMore) {
        mListLoadingPb.setVisibility(View.GONE);
        mListFailedView.setVisibility(View.GONE);
        if (mList instanceof MelnodexList) {
            // The footer's more-data flag is updated before the list is shown, so the load-more
            // footer stops triggering once the list reports no more data.
            mAdapter.setHasMoreData(((MelnodexList) mList).hasMoreData());
        }
        if (mListSRL.isRefreshing()) {
            mListSRL.setRefreshing(false);
        }

        if (isEmpty()) {
            onSuccessRetrieveDataForListEmpty();
        } else {
            mListRv.setVisibility(View.VISIBLE);
            mEmptyFl.setVisibility(View.GONE);
            // After load-more, loadMoreComplete keeps the scroll position. After a full retrieval,
            // the refresh time is recorded, every row is rebound and the list jumps back to the
            // top.
            if (isLoadMore) {
                DDLog.d(LOG_TAG, "onSuccessRetrieveData: loadMoreComplete");
                mAdapter.loadMoreComplete();
            } else {
                DDLog.d(LOG_TAG, "onSuccessRetrieveData: notifyDataSetChanged");
                mLastRefreshTime = System.currentTimeMillis();
                mAdapter.notifyDataSetChanged();
                if (mListRv != null) {
                    DDLog.d(LOG_TAG, "onSuccessRetrieveData: scrollToPostion(0)");
                    mListRv.scrollToPosition(0);
                }
            }
        }
    }

    /**
     * 获取数据成功，并且列表当前为空下触发
     * 子类可以重载本函数，做相应的显示调整
     */
    protected void onSuccessRetrieveDataForListEmpty() {
        mListRv.setVisibility(View.GONE);
        mEmptyFl.setVisibility(View.VISIBLE);
    }

    /**
     * 当获取数据失败事件的回调通知事件
     * @param isLoadMore 是否为加载更多操作
     */
    protected void onFailRetrieveData(boolean isLoadMore) {
        mListLoadingPb.setVisibility(View.GONE);
        mEmptyFl.setVisibility(View.GONE);
        if (mListSRL.isRefreshing()) {
            mListSRL.setRefreshing(false);
        }

        // When data is already shown, it stays visible. A load-more failure is shown in the footer
        // through loadMoreFail, while a full-retrieval failure goes to onFailRetrieveDataForList,
        // which shows a toast by default.
        if (isEmpty()) {
            onFailRetrieveDataForListEmpty();
        } else {
            mListRv.setVisibility(View.VISIBLE);
            mListFailedView.setVisibility(View.GONE);
            if (isLoadMore) {
                mAdapter.loadMoreFail();
            } else {
                onFailRetrieveDataForList();
            }
        }
    }

    /**
     * 当获取数据失败，而且列表此时处于空的状态
     * 子类可以重载本函数做相应的显示调整
     */
    protected void onFailRetrieveDataForListEmpty() {
        mListRv.setVisibility(View.GONE);
        mListFailedView.setVisibility(View.VISIBLE);
    }

    /**
     * 当获取数据失败，此时列表不为空
     * 子类可以重载本函数做相应的操作
     */
    protected void onFailRetrieveDataForList() {
        ToastUtil.showShort("加载数据失败");
    }

    /**
     * 列表数据更新事件通知回调函数
     * @param list    更新的数据列表
     * @param updateType 更新的类型
     */
    protected void onListUpdate(MelnodexList list, int updateType) {
        // Messages can arrive before onCreateView or after onDestroyView has cleared these fields,
        // so they are ignored then.
        if (mListSRL == null || mList == null || mAdapter == null || mListFailedView == null) {
            // 控件还未初始化或已经销毁
            return;
        }

        // The boolean passed on separates load-more results from full-retrieval results. The
        // success and fail handlers use it to choose footer updates or a full rebind.
        switch (updateType) {
            case MelnodexList.MESSAGE_SUCCESS_RETRIEVE_DATA:     // 获取数据成功
                onSuccessRetrieveData(false);
                break;
            case MelnodexList.MESSAGE_FAIL_RETRIEVE_DATA:     // 获取数据失败
                onFailRetrieveData(false);
                break;
            case MelnodexList.MESSAGE_FAIL_RETRIEVE_MORE_DATA:     // 加载更多失败
                onFailRetrieveData(true);
                break;
            case MelnodexList.MESSAGE_BEGIN_LOAD_LIST:    // 开始加载
                onBeginLoadList();
                break;
            case MelnodexList.MESSAGE_SUCCESS_RETRIEVE_MORE_DATA:    // 加载更多成功
                onSuccessRetrieveData(true);
                break;
            default:
                // Any other message code stops the spinner and rebinds the whole adapter, unless a
                // subclass overrides onSpecificListUpdate.
                onSpecificListUpdate(list, updateType);
                break;
        }
    }

    /**
     * 当mList状态更新为特定值的时候的回调事件
     * @param list 更新的数据列表
     * @param type 更新的类型
     */
    protected void onSpecificListUpdate(MelnodexList list, int type) {
        if (mListSRL.isRefreshing()) {
            mListSRL.setRefreshing(false);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 加载更多请求触发回调事件
     */
    protected void onLoadMoreRequested() {
        // 必须当有更多数据才会触发
        if ((mList instanceof MelnodexList) && ((MelnodexList) mList).hasMoreData() && !((MelnodexList) mList).isRetrieving()) {
            ((MelnodexList) mList).retrieveData();
        }
    }

    /**
     * 当底部加载失败的view被点击触发的回调事件
     */
    protected void onLoadMoreFailedClick() {
        // 重新请求数据
        if (mList instanceof MelnodexList) {
            ((MelnodexList)mList).retrieveData();
        }
    }

    public void setEmptyView(View emptyView) {
        // A null argument is ignored, so this cannot restore the default view. The value takes
        // effect only at the next setupList.
        if (emptyView == null) {
            return;
        }
        mEmptyView = emptyView;
    }

    /**
     * 用于设置分隔线
     */
    protected void addItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        // Only stores the decoration, replacing any earlier one. setupList adds it, so it must be
        // set before onCreateView finishes, for example in initViews.
        mItemDecoration = itemDecoration;
    }

    protected void setLayoutManager (RecyclerView.LayoutManager layoutManager) {
        // Applied in setupList only if the RecyclerView has no layout manager yet, and cleared in
        // onDestroyView.
        mLayoutManager = layoutManager;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The listener must be removed before mList is cleared. Afterwards the instanceof check
        // fails and the listener could no longer be detached.
        if (mList instanceof MelnodexList) {
            ((MelnodexList) mList).removeListener(listener);
        }

        // 清空数据，释放内存
        mList = null;
        // With these references cleared, late list messages are stopped by the null guard in
        // onListUpdate. The next onCreateView rebuilds everything from the abstract getters.
        mAdapter = null;
        mLayoutManager = null;
        mItemDecoration = null;
        mAdapterNativeAd = null;
        mView = null;
        mListRv = null;
        mListSRL = null;
        mListFailedView = null;
        mListLoadingPb = null;
        mEmptyView = null;
        mEmptyFl = null;
        mLoadMoreView = null;
    }
}
