/*
 * Shows category tiles in a grid and switches among three displays (loading, failed, content)
 * driven by category data from WallpaperListManager. onCreateView builds the views, registers this
 * fragment as the manager's category listener and requests the data. Each result is forwarded as a
 * message to a Handler on the main looper, which stores the list, picks the state and calls
 * updateViewState, so views are only touched on the main thread. Tapping a tile opens
 * CategoryListV2Activity or CategoryListActivity depending on the app flavour, and tapping the
 * failure view retries the request.
 */
package com.soldaren.wallpaper.ui.category;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.ui.view.GridItemDecoration;
import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.controller.main.MainTitleViewController;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类列表
 */
@StatisticsPage("分类列表")
public class CategoryFragment extends BaseFragment implements WallpaperListManager.CategoryInfoUpdateListener {

    private static final String TAG = "CategoryFragment";

    /**
     * Only used to build updateMsgWhat.
     */
    private static final int DEFAULT_FLAG = 1;

    private View rootView;

    private MainTitleViewController titleViewController;

    private RecyclerView recyclerView;

    private ProgressBar loadingView;
    private ViewGroup loadFailedView;

    private CategoryAdaper adapter;

    private static final String KEY_SHOW_SEARCH_TITLE = "key_show_search_title";
    /**
     * Read back from the arguments in onCreate; decides whether the title bar with
     * MainTitleViewController is shown.
     */
    private boolean showSearchTitle;

    /**
     * Null until the first result arrives. updateViewState hands this same list to the adapter, so
     * click positions index into exactly what is shown.
     */
    private ArrayList<WallpaperListManager.Category> categories;

    /**
     * Starts as LOADING so the first updateViewState shows the spinner; only handleMessage moves
     * it to CONTENT or LOAD_FAILED, and the value is kept when the view is re-created.
     */
    LoadState state = LoadState.LOADING;
    /**
     * Message code 2001 (2000 + 1); handleMessage ignores any other what value.
     */
    private final int updateMsgWhat = 2000 + DEFAULT_FLAG;

    /**
     * The flag goes into the arguments bundle rather than a field so it is kept when the system
     * re-creates the fragment.
     */
    public static CategoryFragment newInstance(boolean showSearchTitle) {
        Bundle arg = new Bundle();
        CategoryFragment fragment = new CategoryFragment();
        arg.putBoolean(KEY_SHOW_SEARCH_TITLE, showSearchTitle);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCategoryInfoUpdate(ArrayList<WallpaperListManager.Category> cate_info) {
        DDLog.d(TAG, "onCategoryInfoUpdate, cate_info = " + cate_info);
        // The list travels in msg.obj and is cast back in handleMessage.
        Message msg = handler.obtainMessage(updateMsgWhat, cate_info);
        handler.sendMessage(msg);
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == updateMsgWhat) {
                DDLog.d(TAG, "MSG_UPDATE_CATEGORY_INFO received.");
                if (rootView == null) {
                    return; // 如果分类列表已经销毁了，就不显示了
                }
                // The received list replaces categories before it is checked, so a null result
                // also discards the previously shown data.
                categories = (ArrayList<WallpaperListManager.Category>) msg.obj;
                loadingView.setVisibility(View.INVISIBLE);
                // Null and empty are both treated as failure, e.g. an empty list from the manager
                // shows the retry view instead of an empty grid.
                if (categories == null || categories.size() == 0) {
                    DDLog.d(TAG, "Show load error.");
                    state = LoadState.LOAD_FAILED; // 加载数据出错
                    updateViewState();
                } else {
                    // 如果加载到了数据，就正确地显示
                    DDLog.d(TAG, "show category content");
                    state = LoadState.CONTENT;
                    updateViewState();
                }
            }
        }
    };

    /**
     * Each value makes exactly one of spinner, failure view or grid visible in updateViewState.
     */
    private enum LoadState {
        LOADING,
        CONTENT,
        LOAD_FAILED,
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by newInstance; a missing key means no search title.
        showSearchTitle = getArguments().getBoolean(KEY_SHOW_SEARCH_TITLE, false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wallpaperdd_category_grid_list, container, false);
        View ly_title = rootView.findViewById(R.id.title_view);
        recyclerView = rootView.findViewById(R.id.category_gridview);

        if (showSearchTitle) {
            ly_title.setVisibility(View.VISIBLE);
            // The controller is reused across view re-creations and only rebuilt after
            // onDestroyView has destroyed and cleared it.
            if (titleViewController == null) {
                titleViewController = new MainTitleViewController();
            }
            titleViewController.initView(mActivity, ly_title);
        } else {
            ly_title.setVisibility(View.GONE);
        }

        // 设置分类列表
        if (BaseApplicatoin.isWallpaperApp()) {
            // Two columns for the wallpaper app, otherwise three; CategoryAdaper.convert repeats
            // this choice to size the tiles, so both places must change together.
            recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 3));
        }
        // 1dp gaps in both directions; convert subtracts the same 1dp per gap when computing the
        // tile width.
        recyclerView.addItemDecoration(new GridItemDecoration(CommonUtils.dip2px(1), CommonUtils.dip2px(1)));
        adapter = new CategoryAdaper(categories);
        recyclerView.setAdapter(adapter);

        // 加载状态
        loadFailedView = rootView.findViewById(R.id.category_info_load_failed);
        loadingView = rootView.findViewById(R.id.progress_loading_category_info);


        loadFailedView.setOnClickListener(retryClickListener);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Guards against a tap before any data has arrived and against a null entry in the
                // list.
                if (categories != null && categories.get(position) != null) {
                    if (BaseApplicatoin.isWallpaperApp()) {
                        CategoryListV2Activity.start(mActivity, categories.get(position).id, categories.get(position).name);
                    } else {
                        CategoryListActivity.start(mActivity, categories.get(position).id, categories.get(position).name);
                    }
                }
            }
        });
        // On a re-created view, state and categories keep their old values, so this immediately
        // shows the previous list while a fresh request runs.
        updateViewState();

        // 开始加载分类列表
        WallpaperListManager.getInstance().setCategoryInfoListener(this);
        // The listener is registered before the request, so a result reported from inside
        // retrieveCategoryInfo still reaches this fragment.
        WallpaperListManager.getInstance().retrieveCategoryInfo();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 不再监听
        WallpaperListManager.getInstance().setCategoryInfoListener(null);
        if (recyclerView != null) {
            recyclerView = null;
        }
        if (adapter != null) {
            adapter = null;
        }
        if (titleViewController != null) {
            titleViewController.destory();
            titleViewController = null;
        }
        // handleMessage checks rootView, so a result already queued on the handler is dropped from
        // here on.
        rootView = null;

        System.gc();
    }

    /**
     * Shows the spinner directly without changing state, so state stays LOAD_FAILED until the next
     * result comes through handleMessage.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DDLog.d(TAG, "onclick failedView");
            loadFailedView.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);

            // 开始加载分类列表
            WallpaperListManager.getInstance().retrieveCategoryInfo();
        }
    };

    /**
     * Needs the views from onCreateView. In CONTENT it also pushes categories into the adapter,
     * which is the only place new data reaches the grid.
     */
    private void updateViewState() {
        if (state == LoadState.LOADING) {
            loadingView.setVisibility(View.VISIBLE);
            loadFailedView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else if (state == LoadState.LOAD_FAILED) {
            loadingView.setVisibility(View.INVISIBLE);
            loadFailedView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else if (state == LoadState.CONTENT) {
            loadingView.setVisibility(View.INVISIBLE);
            loadFailedView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setNewData(categories);
        }
    }


    /**
     * Binds each category to a tile: a square thumbnail with a mask, sized to the column width,
     * plus the name and the update count.
     */
    public class CategoryAdaper extends BaseQuickAdapter<WallpaperListManager.Category, BaseViewHolder> {
        public CategoryAdaper(@Nullable List<WallpaperListManager.Category> data) {
            super(R.layout.wallpaperdd_category_thumb, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, WallpaperListManager.Category item) {
            ImageView imageView = helper.getView(R.id.category_image_thumb);
            ImageView maskImgView = helper.getView(R.id.category_image_thumb_mask);

            // 设置图片
            int spanCount = BaseApplicatoin.isWallpaperApp() ? 2 : 3;
            // Column width minus the gaps, divided by the span count; e.g. a 1080px screen at 3px
            // per dp with 3 columns gives (1080 - 3*2) / 3 = 358px, and any remainder is dropped.
            int thumbSize = (ScreenUtil.getScreenWidth() - CommonUtils.dip2px(1) * (spanCount - 1)) / spanCount;
            RelativeLayout.LayoutParams thumbLp =
                    new RelativeLayout.LayoutParams(thumbSize, thumbSize);
            // Image and mask share one centred LayoutParams, so the mask matches the thumbnail's
            // size and position.
            thumbLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageView.setLayoutParams(thumbLp);
            maskImgView.setLayoutParams(thumbLp);
            ImageLoaderUtil.displayListImage(item.thumblink, imageView);

            helper.setText(R.id.category_text, item.name);
            helper.setText(R.id.category_update_number, String.format("更新：%s", ConvertUtil.convertToWCount(item.update_number)));
        }
    }
}
