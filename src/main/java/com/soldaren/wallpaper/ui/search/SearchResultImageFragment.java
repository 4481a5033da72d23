/*
 * Shows the search results for one keyword in a single grid that mixes videos and static pictures,
 * each fetched by its own SearchWallpaperList. onCreate builds both lists from the fragment
 * arguments. onCreateView builds the views and one SearchImageAdapter that reads both lists.
 * onActivityCreated starts the first fetches. Each list reports back through its own listener, and
 * the two listeners share isFirstLoad. The adapter is attached to the RecyclerView only once
 * neither list is still fetching, and the progress bar hides only when both lists are idle. A tap
 * on a result opens the detail screen with the tapped list set as the current search list, and the
 * click is logged.
 */
package com.soldaren.wallpaper.ui.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.IMelnodexListListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.SearchWallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.test.AdminUtil;
import com.soldaren.wallpaper.ui.UserLoginActivity;
import com.soldaren.wallpaper.ui.detail.WallpaperActivity_V2;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.HashMap;

/**
 * The lists and their listeners live from onCreate to onDestroy. The views and the adapter live
 * only from onCreateView to onDestroyView, so list callbacks can arrive while no view exists.
 */
@StatisticsPage("搜索结果页面")
public class SearchResultImageFragment extends BaseFragment {

    private static final String TAG = "SearchResultImageFragment";
    private static final String KEY_KEYWORD = "keyword";
    private static final String KEY_OPERATE = "operate";

    /**
     * Applied only to videoList. It is also the base of the video batch sizes in
     * updateLiveWallpaperList: 30 / 10 = 3 for a first wallpaper-app batch, and 3 * 3 = 9 for each
     * later one.
     */
    private static final int PAGE_SIZE = 30;
    /**
     * Fallback handed to the converter for the "vwp_setting" config. Any nonzero result, including
     * this one, lets video fetches run.
     */
    private static final int DEFAULT_VWP_SETTING = 3;

    private View rootView;
    private RecyclerView recyclerView;
    private SearchImageAdapter imageAdapter;
    private SearchWallpaperList imageList;
    private SearchWallpaperList videoList;
    private VideoListUpdateListener videoListListener;
    private PicListUpdateListener imageListListener;
    private ProgressBar loadingProgress;
    private View failedView;
    private TextView messageText;
    private View emptyView;
    private String keyword;
    /**
     * Shared by both list listeners. It stays true until the adapter has been attached for the
     * current view, and onDestroyView sets it back to true.
     */
    private boolean isFirstLoad = true;
    /**
     * True only when the keyword equals a fixed marker string. The flag is passed to both lists
     * and the adapter, and it makes filterCount 1.
     */
    private boolean isAdminMode = false;

    /**
     * The keyword and operate values travel in the arguments Bundle; operate becomes each list's
     * search source.
     */
    public static SearchResultImageFragment newInstance(String searchWord, String operate) {
        Bundle args = new Bundle();
        args.putString(KEY_KEYWORD, searchWord);
        args.putString(KEY_OPERATE, operate);

        SearchResultImageFragment fragment = new SearchResultImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateView, so both lists and all views already exist before the first
        // update arrives. Videos are fetched only when the config converts to a nonzero value;
        // pictures are fetched only in the wallpaper app.
        Object setting = ServerConfig.getInstance().getConfig("vwp_setting");
        if (ConvertUtil.convertToInt(setting, DEFAULT_VWP_SETTING) != 0) {
            videoList.retrieveData();
        }
        if (BaseApplicatoin.isWallpaperApp()) {
            imageList.retrieveData();
        }
        loadingProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getString with a default returns "" when the key is missing or holds null, so the
        // equals call below always has a string.
        keyword = getArguments().getString(KEY_KEYWORD, "");
        String operate = getArguments().getString(KEY_OPERATE);
        isAdminMode = keyword.equals("*#06#审核");

        // The two lists share the keyword, the admin flag and the search source, and differ only
        // in data type. Only the video list gets PAGE_SIZE.
        videoList = new SearchWallpaperList(keyword, isAdminMode);
        videoList.setDataType(SearchWallpaperList.DataType.VIDEO);
        videoList.setPageSize(PAGE_SIZE);
        videoList.setSearchSource(operate);
        videoListListener = new VideoListUpdateListener();
        videoList.addListener(videoListListener);

        imageList = new SearchWallpaperList(keyword, isAdminMode);
        imageList.setDataType(SearchWallpaperList.DataType.PIC);
        imageList.setSearchSource(operate);
        imageListListener = new PicListUpdateListener();
        imageList.addListener(imageListListener);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wallpaperdd_fragment_search_result_image, container, false);
        recyclerView = rootView.findViewById(R.id.image_rv);
        loadingProgress = rootView.findViewById(R.id.list_loading_pb);
        failedView = rootView.findViewById(R.id.list_failed_view);
        messageText = rootView.findViewById(R.id.text_tv);
        emptyView = rootView.findViewById(R.id.list_empty_view);

        // The view starts in the loading state. The failed and empty views stay hidden until a
        // listener or updateLiveWallpaperList shows them.
        loadingProgress.setVisibility(View.VISIBLE);
        failedView.setVisibility(View.GONE);
        failedView.setOnClickListener(new FailedRetryClickListener());
        emptyView.setVisibility(View.GONE);

        // The adapter reads both lists directly. setCurImageSize and setCurLiveWallpaperSize
        // decide how much of each list it shows.
        imageAdapter = new SearchImageAdapter(mActivity, imageList, videoList, isAdminMode);
        Object showStr = ServerConfig.getInstance().getConfig("show_baidu_search");
        // Defaults to false when the config is missing. Together with isAdminMode, this flag
        // decides filterCount in the listeners.
        boolean isShow = ConvertUtil.convertToBoolean(showStr, false);
        imageAdapter.setShowBaiduSearch(isShow);
        imageAdapter.setOnImageItemClickListener(new PicItemClickListener());
        imageAdapter.setOnImageItemLongClickListener(new PicLongClickListener());// 进行资源审核
        imageAdapter.setOnLoadMoreListener(new PicLoadMoreListener());
        imageAdapter.setOnLiveWallpaperItemClickListener(new VideoItemClickListener());
        imageAdapter.setOnLiveWallpaperLoadMoreClickListener(new LiveLoadMoreClickListener());
        imageAdapter.setOnResourceAuditFinishClickListener(new AuditFinishListener());// 审核完成

        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 6));
        recyclerView.addItemDecoration(new SearchResultImageItemDecoration());
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The lists outlive the view, so their listeners are detached and the lists released here.
        if (videoList != null && videoListListener != null) {
            videoList.removeListener(videoListListener);
        }
        videoList = null;
        videoListListener = null;
        if (imageList != null && imageListListener != null) {
            imageList.removeListener(imageListListener);
        }
        imageList = null;
        imageListListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The lists and their listeners stay for a later view. Each listener checks for null
        // fields and returns early, so a late list update cannot reach views that are gone.
        if (imageAdapter != null) {
            imageAdapter.destory();
        }
        // Reset so that the adapter built by the next onCreateView is attached by the next list
        // update that finds both lists idle.
        isFirstLoad = true;

        rootView = null;
        imageAdapter = null;
    }

    private class PicItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Positions beyond the loaded pictures are ignored. imageList is null after onDestroy.
            if (mActivity == null || imageList == null ||
                    imageList.getListSize() <= position) {
                return;
            }

            // The list is registered as current before the detail screen starts, because the
            // screen is given only the list ID and the position.
            WallpaperListManager.getInstance().setCurrentSearchList(imageList);
            WallpaperActivity_V2.start(mActivity, imageList.getListID(), position, null, null, null, false);
            logClick(false, imageList.getListData(position).getDataid());
        }
    }

    private class PicLoadMoreListener implements SearchImageAdapter.LoadMoreListener {

        @Override
        public void onLoadMore() {
            if (imageList == null || loadingProgress == null) {
                return;
            }

            // Starts the next page only when no fetch is running and the list reports more data,
            // so repeated load-more callbacks during a fetch do nothing.
            if (!imageList.isRetrieving() && imageList.hasMoreData()) {
                if (BaseApplicatoin.isWallpaperApp()) {
                    imageList.retrieveData();
                    loadingProgress.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private class PicLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (mActivity == null || imageList == null ||
                    imageList.getListSize() <= position) {
                return false;
            }

            // Only a logged-in admin can audit a picture. Returning true consumes the long press;
            // for other users or for entries that are not WallpaperData, false lets it pass on.
            if (WallpaperLoginUtils.getInstance().isLogin() &&
                    WallpaperLoginUtils.getInstance().isAdmin()) {
                BaseData object = imageList.getListData(position);
                if (object instanceof WallpaperData) {
                    // 审核静态壁纸资源
                    WallpaperData data = (WallpaperData) object;
                    AdminUtil.resourceAudit(mActivity, data);
                    return true;
                }
            }
            return false;
        }
    }

    private class PicListUpdateListener implements IMelnodexListListener {

        @Override
        public void onListUpdate(MelnodexList list, int update) {
            if (recyclerView == null || imageAdapter == null || imageList == null ||
                    videoList == null || failedView == null || messageText == null ||
                    loadingProgress == null) {
                DDLog.d(TAG, "ImageListUpdateListener$onListUpdate：cancel");
                return;
            }

            if (update == 31) { // 开始加载
                DDLog.d(TAG, "ImageListUpdateListener$onListUpdate：begin load list");
            } else if (update == 1) { // 加载失败
                DDLog.d(TAG, "ImageListUpdateListener$onListUpdate：fail retrieve data");
                // filterCount is the item count of a grid with no results: 1 in admin mode or when
                // the adapter's search flag is on, otherwise 0.
                int filterCount = isAdminMode || imageAdapter.isShowBaiduSearch() ? 1 : 0;
                // The error view is shown only when videos are idle and the grid holds nothing
                // beyond filterCount. For example, with filterCount 1 and 10 items already shown,
                // a failed picture fetch just returns.
                if (videoList.isRetrieving() || imageAdapter.getItemCount() != filterCount) { // 不再请求数据且搜索结果为0项时展示无结果页面
                    // The videos that came first waited for this list; they are shown now.
                    if (isFirstLoad && !videoList.isRetrieving()) {
                        isFirstLoad = false;
                        recyclerView.setAdapter(imageAdapter);
                        loadingProgress.setVisibility(View.GONE);
                    }
                    return;
                }

                // The bold weight is set on every branch because the same TextView is reused
                // across failures. The rejection and non-admin texts are bold; the generic text is
                // not.
                if (videoList.isForbidden()) {
                    messageText.setText("您搜索的关键字涉嫌违规，请换词再搜索");
                    TextPaint textPaint = messageText.getPaint();
                    if (textPaint != null) {
                        textPaint.setFakeBoldText(true);
                    }
                } else if (imageList.isNoAdministrator()) {
                    messageText.setText("您不是管理员，不支持搜索该资源");
                    TextPaint textPaint = messageText.getPaint();
                    if (textPaint != null) {
                        textPaint.setFakeBoldText(true);
                    }
                } else {
                    messageText.setText(getResources().getString(R.string.common_load_list_failed));
                    TextPaint textPaint = messageText.getPaint();
                    if (textPaint != null) {
                        textPaint.setFakeBoldText(false);
                    }
                }
                failedView.setVisibility(View.VISIBLE);
                loadingProgress.setVisibility(View.GONE);
            } else if (update == 2) { // 加载更多失败
                DDLog.d(TAG, "ImageListUpdateListener$onListUpdate：fail retrieve more data");
            } else { // 正常请求到数据
                // 图片或视频有一个在刷新就不会隐藏进度条
                if (!videoList.isRetrieving()) {
                    loadingProgress.setVisibility(View.GONE);
                    failedView.setVisibility(View.GONE);
                }

                // basePos is read before setCurImageSize. It describes the grid as it was, so the
                // insert below lands after the old last row.
                int filterCount = isAdminMode || imageAdapter.isShowBaiduSearch() ? 1 : 0;
                int basePos = imageAdapter.getItemCount() - filterCount;
                imageAdapter.setCurImageSize(imageList.getListSize());
                // On the first load, if videos are still fetching, the picture count is stored but
                // nothing is attached. updateLiveWallpaperList attaches the adapter once the
                // videos arrive.
                if (isFirstLoad && videoList.isRetrieving()) {
                    DDLog.d(TAG, "ImageListUpdateListener$onListUpdate：first load data livewallpaper isRetrieving");
                    // 第一次加载数据视频壁纸没有请求返回，不展示页面
                } else if (isFirstLoad) {
                    DDLog.d(TAG, "ImageListUpdateListener$onListUpdate：first load data finish");
                    // 第一次加载数据要设置adapter
                    isFirstLoad = false;
                    recyclerView.setAdapter(imageAdapter);
                } else {
                    DDLog.d(TAG, "ImageListUpdateListener$onListUpdate：success");
                    // 加载更多数据
                    // The new ad cells are inserted with the new pictures.
                    int changeSize = imageAdapter.getItemCount() - filterCount - basePos;
                    imageAdapter.notifyItemRangeInserted(basePos, changeSize);
                }
            }
        }
    }

    private class FailedRetryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (videoList == null || imageList == null || loadingProgress == null) {
                return;
            }

            // This repeats the start done in onActivityCreated, with the same config and app
            // checks. The failed view is hidden by the next successful update, not here.
            Object setting = ServerConfig.getInstance().getConfig("vwp_setting");
            if (ConvertUtil.convertToInt(setting, DEFAULT_VWP_SETTING) != 0) {
                videoList.retrieveData();
            }
            if (BaseApplicatoin.isWallpaperApp()) {
                imageList.retrieveData();
            }
            loadingProgress.setVisibility(View.VISIBLE);
        }
    }

    private class AuditFinishListener implements SearchImageAdapter.ResourceAuditFinishListener {

        @Override
        public void onFinish() {
            // A user who is not logged in is sent to login. A logged-in user who is not an admin
            // gets a toast. Only an admin runs the audit over the whole picture list.
            if (mActivity == null || imageList == null) {
                return;
            }

            if (!WallpaperLoginUtils.getInstance().isLogin()) {
                UserLoginActivity.start(mActivity);
            } else if (!WallpaperLoginUtils.getInstance().isAdmin()) {
                ToastUtil.showLong("您没有权限执行该操作！");
            } else {
                // 审核资源列表
                AdminUtil.resourceAuditFinish(mActivity, imageList);
            }
        }
    }

    private class LiveLoadMoreClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (imageAdapter == null || videoList == null) {
                return;
            }

            // The 9 matches the later batch size in updateLiveWallpaperList. With 21 shown of 30
            // fetched, 21 + 9 >= 30, so the next page is fetched, and the new page is shown
            // through VideoListUpdateListener. With 3 shown of 30, the else branch reveals fetched
            // videos without a request. If the server has no more data, the remaining fetched
            // videos are revealed until all are shown.
            if (imageAdapter.getCurLiveWallpaperSize() + 9 >= videoList.getListSize() && videoList.hasMoreData()) {
                Object setting = ServerConfig.getInstance().getConfig("vwp_setting");
                if (ConvertUtil.convertToInt(setting, DEFAULT_VWP_SETTING) != 0) {
                    videoList.retrieveData();
                }
            } else if (imageAdapter.getCurLiveWallpaperSize() == videoList.getListSize()) {
                return;
            } else {
                updateLiveWallpaperList();
            }
        }
    }

    private class VideoListUpdateListener implements IMelnodexListListener {

        @Override
        public void onListUpdate(MelnodexList list, int update) {
            if (recyclerView == null || imageAdapter == null || videoList == null ||
                    imageList == null || failedView == null || messageText == null ||
                    loadingProgress == null) {
                DDLog.d(TAG, "LiveWallpaperListUpdateListener$onListUpdate：cancel");
                return;
            }

            if (update == 31) { // 开始加载
                DDLog.d(TAG, "LiveWallpaperListUpdateListener$onListUpdate：begin load list");
                // Only the adapter's load-more status changes at the start of a video fetch. The
                // shared progress bar is left as it is.
                imageAdapter.setLoadMoreStatus(1);
            } else if (update == 1) { // 加载失败
                DDLog.d(TAG, "LiveWallpaperListUpdateListener$onListUpdate：fail retrieve data");
                int filterCount = isAdminMode || imageAdapter.isShowBaiduSearch() ? 1 : 0;
                // This mirrors the picture listener. A failed video fetch shows the error view
                // only when pictures are idle and the grid holds only filterCount items.
                if (imageList.isRetrieving() || imageAdapter.getItemCount() != filterCount) { // 不再请求数据且搜索结果为0项时展示无结果页面
                    // The images that came first waited for this list; they are shown now.
                    if (isFirstLoad && !imageList.isRetrieving()) {
                        isFirstLoad = false;
                        recyclerView.setAdapter(imageAdapter);
                        loadingProgress.setVisibility(View.GONE);
                    }
                    return;
                }

                if (videoList.isForbidden()) {
                    messageText.setText("您搜索的关键字涉嫌违规，请换词再搜索");
                    TextPaint textPaint = messageText.getPaint();
                    if (textPaint != null) {
                        textPaint.setFakeBoldText(true);
                    }
                } else if (videoList.isNoAdministrator()) {
                    messageText.setText("您不是管理员，不支持搜索该资源");
                    TextPaint textPaint = messageText.getPaint();
                    if (textPaint != null) {
                        textPaint.setFakeBoldText(true);
                    }
                } else {
                    messageText.setText(getResources().getString(R.string.common_load_list_failed));
                    TextPaint textPaint = messageText.getPaint();
                    if (textPaint != null) {
                        textPaint.setFakeBoldText(false);
                    }
                }
                failedView.setVisibility(View.VISIBLE);
                loadingProgress.setVisibility(View.GONE);
            } else if (update == 2) { // 加载更多失败
                DDLog.d(TAG, "LiveWallpaperListUpdateListener$onListUpdate：fail retrieve more data");
                // A failed video page only updates the adapter status. The error view is kept for
                // the case where nothing is shown.
                imageAdapter.setLoadMoreStatus(2);
            } else { // 正常请求到数据
                // 图片或视频有一个在刷新就不会隐藏进度条
                if (!imageList.isRetrieving()) {
                    failedView.setVisibility(View.GONE);
                    loadingProgress.setVisibility(View.GONE);
                }

                // Fetched videos are not all shown at once; updateLiveWallpaperList reveals the
                // next batch.
                updateLiveWallpaperList();
            }
        }
    }

    /**
     * Works out how many fetched videos to show, updates the adapter status, and then either
     * attaches the adapter or animates the inserted cells. It is called for each successful video
     * update and for local load-more clicks.
     */
    private void updateLiveWallpaperList() {
        if (recyclerView == null || imageAdapter == null || videoList == null) {
            return;
        }
        int targetSize;
        if (BaseApplicatoin.isWallpaperApp()) {
            if (imageAdapter.getCurLiveWallpaperSize() == 0) {// 第一次取3个
                targetSize = PAGE_SIZE / 10;
            } else {// 加载更多时再取9个
                targetSize = imageAdapter.getCurLiveWallpaperSize() + 3 * (PAGE_SIZE / 10);
            }
        } else {
            if (imageAdapter.getCurLiveWallpaperSize() == 0) {
                targetSize = 3 * (PAGE_SIZE / 10);
            } else {
                targetSize = imageAdapter.getCurLiveWallpaperSize() + 3 * (PAGE_SIZE / 10);
            }
        }

        int curPos = imageAdapter.getCurLiveWallpaperSize();
        // The count shown is capped at the fetched count. Example: 3 shown, target 3 + 9 = 12, but
        // only 10 fetched, so 10 are shown.
        imageAdapter.setCurLiveWallpaperSize(targetSize > videoList.getListSize() ?
                videoList.getListSize() : targetSize);
        // Status 4 is set only when the server has no more videos and every fetched one is shown.
        // Otherwise the status is 3.
        if (!videoList.hasMoreData() &&
                imageAdapter.getCurLiveWallpaperSize() >= videoList.getListSize()) {
            imageAdapter.setLoadMoreStatus(4);
        } else {
            imageAdapter.setLoadMoreStatus(3);
        }
        if (isFirstLoad && imageList.isRetrieving()) {
            DDLog.d(TAG, "LiveWallpaperListUpdateListener$onListUpdate：first load data livewallpaper isRetrieving");
            // 第一次加载数据静态壁纸没有请求返回，不展示页面
        } else if (isFirstLoad) {
            DDLog.d(TAG, "LiveWallpaperListUpdateListener$onListUpdate：first load data finish");
            // 第一次加载数据要设置adapter
            isFirstLoad = false;
            recyclerView.setAdapter(imageAdapter);
            // Outside the wallpaper app pictures are never fetched, so zero shown videos means the
            // search found nothing.
            if (!BaseApplicatoin.isWallpaperApp()) {
                if (imageAdapter.getCurLiveWallpaperSize() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            DDLog.d(TAG, "LiveWallpaperListUpdateListener$onListUpdate：success");
            // 加载更多数据
            int basePos = curPos == 0 ? 0 : curPos + 1;
            int changeSize = imageAdapter.getCurLiveWallpaperSize() - curPos;
            imageAdapter.notifyItemRangeInserted(basePos, changeSize);
            if (!BaseApplicatoin.isWallpaperApp()) {
                if (imageAdapter.getCurLiveWallpaperSize() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private class VideoItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Only VideoData entries open the detail screen. The same list is then set as the
            // current search list for the detail screen.
            if (videoList == null || !(videoList.getListData(position) instanceof VideoData)) {
                return;
            }

            WallpaperListManager.getInstance().setCurrentSearchList(videoList);
            WallpaperActivity_V2.start(mActivity, videoList.getListID(), position, null, null, null, false);
            logClick(true, videoList.getListData(position).getDataid());
        }
    }

    /**
     * Sends one click to several statistics sinks. The first of these gets a map holding the
     * content type, the search keyword and the data id, under a fixed event name.
     */
    protected void logClick(boolean isVideo, int dataid) {
        HashMap<String, String> map = new HashMap<>();
        if (isVideo) {
            map.put("type", "视频桌面");
        } else {
            map.put("type", "静态壁纸");
        }
        map.put("keyword", keyword);
        map.put("dataid", String.valueOf(dataid));
        StatisticsHelper.onEvent(mActivity, "CLICKPIC_IN_LIST_SEARCH", map);
        UmengEvent.logSearchResultItemClick(keyword, dataid);
        BaseUmengEvent.logClickListItem("搜索");
        // The request is queued with a null callback and nothing here reads its result.
        AppDepend.Ins.provideDataManager().logClickListItem("搜索", dataid, keyword).enqueue(null);
    }
}
