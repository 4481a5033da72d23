/*
 * Shows a keyword's search results as one grid that combines video wallpapers and static
 * wallpapers, each fetched by its own SearchWallpaperList. The lists and their listeners are built
 * in onCreate, the adapter over both lists in onCreateView, and fetching starts in
 * onActivityCreated. Each listener reacts to retcodes from its list and shares the firstLoad flag,
 * so the adapter is bound to the RecyclerView once and later updates become range insertions.
 * Video items are revealed in steps through the adapter's video show count, while static items
 * grow through load-more. The view and adapter go in onDestroyView, but the lists live on until
 * onDestroy.
 */
package com.soldaren.wallpaper.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.activity.WallpaperActivity;
import com.soldaren.wallpaper.activity.WallpaperBaseFragment;
import com.soldaren.wallpaper.data.MelnodexList;
import com.soldaren.wallpaper.data.IMelnodexListListener;
import com.soldaren.wallpaper.data.SearchWallpaperList;
import com.soldaren.wallpaper.data.VideoData;
import com.soldaren.wallpaper.data.WallpaperListManager;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.utils.SettingsManager;
import com.soldaren.wallpaper.utils.ConfigParser;
import com.soldaren.wallpaper.utils.DataReporter;
import com.soldaren.wallpaper.utils.log.Logger;
import com.soldaren.wallpaper.utils.stat.StatisticsReporter;

import java.util.HashMap;

public class SearchResultImageFragment extends WallpaperBaseFragment {
    private static final String KEYWORD_KEY = "keyword";
    private static final String OPERATE_KEY = "operate";
    /**
     * Applied to the video list only; the static list keeps its own page size.
     */
    private static final int PAGE_SIZE = 30;
    /**
     * Passed with the "vwp_setting" config to ConfigParser.parseInt; video data is fetched only
     * when the parsed result is nonzero.
     */
    private static final int AUTO_LOAD_FLAG = 3;

    private View rootView;
    private RecyclerView imageRecyclerView;

    // 视频壁纸列表
    private SearchWallpaperList videoList;
    // 视频列表监听器
    private VideoListListener videoListener;
    // 静态壁纸列表
    private SearchWallpaperList picList;
    // 静态壁纸列表监听器
    private PicListListener picListener;
    // 视频列表 & 静态壁纸列表适配器
    private SearchResultAdapter resultAdapter;
    private ProgressBar loadingBar;
    private View failedView;
    /**
     * True until the adapter is first bound to the RecyclerView; reset in onDestroyView so a
     * rebuilt view binds its new adapter again.
     */
    private boolean firstLoad = true;

    /**
     * Keyword and operate travel in the arguments Bundle, which onCreate reads back; create the
     * fragment through this method, or onCreate finds no arguments.
     */
    public static SearchResultImageFragment newInstance(String keyword, String operate) {
        Bundle b = new Bundle();
        b.putString(KEYWORD_KEY, keyword);
        b.putString(OPERATE_KEY, operate);
        SearchResultImageFragment fragment = new SearchResultImageFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String keyword = getArguments().getString(KEYWORD_KEY);
        String operate = getArguments().getString(OPERATE_KEY);
        // Both lists share the same keyword and search source and differ only in data type, each
        // with its own listener.
        videoList = new SearchWallpaperList(keyword);
        videoList.setDataType(SearchWallpaperList.DataType.VIDEO);
        videoList.setPAGE_SIZE(PAGE_SIZE);
        videoList.setSearchSource(operate);
        videoListener = new VideoListListener();
        videoList.addListener(videoListener);
        picList = new SearchWallpaperList(keyword);
        picList.setDataType(SearchWallpaperList.DataType.PIC);
        picList.setSearchSource(operate);
        picListener = new PicListListener();
        picList.addListener(picListener);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_result_image, container, false);
        imageRecyclerView = (RecyclerView) rootView.findViewById(R.id.image_rv);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.list_loading_pb);
        failedView = rootView.findViewById(R.id.list_failed_view);
        loadingBar.setVisibility(View.VISIBLE);
        failedView.setVisibility(View.GONE);
        failedView.setOnClickListener(new RetryClickListener());

        // The adapter reads both lists directly, so it must be created after onCreate has built
        // them.
        resultAdapter = new SearchResultAdapter(context, picList, videoList);
        resultAdapter.setOnPicItemClickListener(new PicItemClickListener());
        resultAdapter.setOnLoadMoreListener(new LoadMoreListener());
        resultAdapter.setOnVideoItemClickListener(new VideoItemClickListener());
        resultAdapter.setOnFooterClickListener(new FooterClickListener());

        // The grid has 6 spans; how many spans each item takes is left to the adapter.
        imageRecyclerView.setLayoutManager(new GridLayoutManager(context, 6));
        imageRecyclerView.addItemDecoration(new SearchResultItemDecoration());
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (ConfigParser.parseInt(SettingsManager.getInstance().getConfig("vwp_setting"),
                AUTO_LOAD_FLAG) != 0) {
            // The static list below is fetched only when App.packageName is this app's own
            // package, so elsewhere only video results can appear.
            videoList.retriveData();
        }
        if ("com.soldaren.wallpaper".equals(App.packageName)) {
            picList.retriveData();
        }
        loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The lists and their listeners stay for a later view. The callbacks check for null
        // fields, so a late update cannot reach views that are gone.
        if (resultAdapter != null) {
            resultAdapter.release();
        }
        firstLoad = true;

        releaseViews(rootView);
        rootView = null;
        resultAdapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The lists outlive the view, so their listeners are removed and the lists released here.
        if (null != videoList && null != videoListener) {
            videoList.removeListener(videoListener);
        }
        videoList = null;
        videoListener = null;
        if (null != picList && null != picListener) {
            picList.removeListener(picListener);
        }
        picList = null;
        picListener = null;
    }

    /**
     * Reveals the next batch of already-fetched video items and updates the footer, binding the
     * adapter on the first load or inserting the new range on later calls.
     */
    private void refreshAdapter() {
        if (imageRecyclerView == null || resultAdapter == null
                || videoList == null) {
            return;
        }

        int expectNum; // 总共应该显示的item 的数量
        // In this app's own package the first batch is 3 videos, otherwise 9; each later call adds
        // 9 to the current show count.
        if ("com.soldaren.wallpaper".equals(App.packageName)) {
            if (resultAdapter.getVideoShowCount() == 0) {
                expectNum = 3;
            } else {
                expectNum = resultAdapter.getVideoShowCount() + 9;
            }
        } else {
            if (resultAdapter.getVideoShowCount() == 0) {
                expectNum = 9;
            } else {
                expectNum = resultAdapter.getVideoShowCount() + 9;
            }
        }
        int lastItem = resultAdapter.getVideoShowCount();

        // Clamped to the fetched size: with a count of 3 and 20 fetched, 3 + 9 = 12 stays 12, but
        // with only 8 fetched it becomes 8.
        expectNum = expectNum > videoList.getListSize() ? videoList.getListSize() : expectNum; // 不能比list中实际数据的size还多
        resultAdapter.setVideoShowCount(expectNum);

        // Footer state 3 while more video remains, either on the server or fetched but not yet
        // shown; state 4 otherwise.
        if (videoList.hasMoreData() || resultAdapter.getVideoShowCount() < videoList
                .getListSize()) {
            resultAdapter.setFooterState(3);
        } else {
            resultAdapter.setFooterState(4);
        }

        // 避免刷新两次
        if (firstLoad && picList.isRetrieving()) {
            // While the static list is still loading on the first pass, binding waits so the
            // static listener can bind once with both sets of data.
            Logger.log(logTag, "LiveWallpaperListUpdateListener$onListUpdate：first load data livewallpaper isRetrieving");
        } else if (firstLoad) {
            Logger.log(logTag, "LiveWallpaperListUpdateListener$onListUpdate：first load data finish");
            firstLoad = false;
            // 绑定adapter
            imageRecyclerView.setAdapter(resultAdapter);
        } else {
            Logger.log(logTag, "LiveWallpaperListUpdateListener$onListUpdate：success");
            // Traced: show count going from 3 to 12 inserts 9 items starting at position 4; from
            // 0, insertion starts at position 0.
            resultAdapter.notifyItemRangeInserted(lastItem == 0? 0 : lastItem + 1, resultAdapter.getVideoShowCount() - lastItem);
        }
    }

    /**
     * The second put replaces the first value under the same "type" key, so only the static
     * wallpaper label is sent.
     */
    protected void reportSearchStat() {
        HashMap<String, String> eventDesc = new HashMap<>();
        eventDesc.put("type", "视频桌面");
        eventDesc.put("type", "静态壁纸");
        StatisticsReporter.onEvent(context, "CLICKPIC_IN_LIST_SEARCH", eventDesc);

        HashMap<String, String> map = new HashMap<>();
        map.put("name", "搜索");
        StatisticsReporter.onEvent(context, "CLICK_LIST_ITEM", map);

        DataReporter.reportListClick("搜索");
    }

    private class VideoItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (videoList != null && videoList.getListData(position) instanceof VideoData) {
                // 视频桌面，跳转预览界面
                WallpaperListManager.getInstance().setCurrentSearchList(videoList);
                // The list is registered with WallpaperListManager before launching, and the
                // position is passed as an index into that same list.
                WallpaperActivity.start2(context, videoList.getListID(), position, null, null, null);
            }
        }
    }

    private class RetryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Repeats the onActivityCreated fetch, with the same config and package checks, and
            // shows the loading bar again.
            if (videoList != null && picList != null
                    && loadingBar != null) {
                if (ConfigParser.parseInt(SettingsManager.getInstance().getConfig("vwp_setting"),
                        AUTO_LOAD_FLAG) != 0) {
                    videoList.retriveData();
                }
                if ("com.soldaren.wallpaper".equals(App.packageName)) {
                    picList.retriveData();
                }
                loadingBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private class FooterClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (resultAdapter == null || videoList == null) {
                return;
            }
            // Fetches more only when the next batch of 9 would reach the end of the fetched data
            // and the server has more; traced with 12 shown and 20 fetched, 21 >= 20 fetches. If
            // the server has no more data, 12 != 20, so refreshAdapter reveals the remaining 8
            // instead.
            if (resultAdapter.getVideoShowCount() + 9 >= videoList.getListSize()
                    && videoList.hasMoreData()) {
                if (ConfigParser.parseInt(SettingsManager.getInstance().getConfig("vwp_setting"),
                        3) != 0) {
                    videoList.retriveData();
                }
            }else if (resultAdapter.getVideoShowCount() != videoList.getListSize()){
                refreshAdapter();
            }
        }
    }

    private class LoadMoreListener implements SearchResultAdapter.OnLoadMoreListener {

        @Override
        public void onLoadMore() {
            if (picList == null || loadingBar == null) {
                return;
            }
            // Skipped while a fetch is in progress, so repeated load-more calls during one request
            // start only one retrieval.
            if (!picList.isRetrieving() && picList.hasMoreData()  && "com.soldaren.wallpaper".equals(App.packageName)) {
                picList.retriveData();
                loadingBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private class PicItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (picList != null && context != null) {
                reportSearchStat();
                WallpaperListManager.getInstance().setCurrentSearchList(picList);
                WallpaperActivity.start2(context, picList.getListID(), position, null, null, null);
            }
        }
    }

    private class VideoListListener implements IMelnodexListListener {
        @Override
        public void onListUpdate(MelnodexList list, int retcode) {
            // Any null field means the view or the lists are gone, so the update is dropped.
            if (imageRecyclerView == null || resultAdapter == null || videoList == null
                    || picList == null || failedView == null || loadingBar == null) {
                Logger.log(logTag, "LiveWallpaperListUpdateListener$onListUpdate：cancel");
                return;
            }
            // Retcodes follow the logged meanings: 31 starts a load, 1 is a failed load, 2 is a
            // failed load of more data, and any other value is taken as success.
            if (retcode == 31) {
                Logger.log(logTag, "LiveWallpaperListUpdateListener$onListUpdate：begin load list");
                resultAdapter.setFooterState(1);
            } else if (retcode == 1) {
                Logger.log(logTag, "LiveWallpaperListUpdateListener$onListUpdate：fail retrieve data");
                // The failed view shows only when the static list is idle and the adapter reports
                // a single item; otherwise, on the first load, the adapter is bound to show
                // whatever static data arrived.
                if (!picList.isRetrieving() && resultAdapter.getItemCount() == 1) {
                    failedView.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.GONE);
                } else if (firstLoad && !picList.isRetrieving()) {
                    firstLoad = false;
                    imageRecyclerView.setAdapter(resultAdapter);
                    loadingBar.setVisibility(View.GONE);
                }
            } else if (retcode == 2) {
                Logger.log(logTag, "LiveWallpaperListUpdateListener$onListUpdate：fail retrieve more data");
                resultAdapter.setFooterState(2);
            } else {
                // The loading bar is cleared only once the static list is idle, because that list
                // may still be filling the grid.
                if (!picList.isRetrieving()) {
                    failedView.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                }
                refreshAdapter();
            }
        }
    }

    private class PicListListener implements IMelnodexListListener {
        @Override
        public void onListUpdate(MelnodexList list, int retcode) {
            // Mirrors the video listener with the lists swapped, but leaves the footer alone,
            // since the footer tracks video data.
            if (imageRecyclerView == null || resultAdapter == null || picList == null
                    || videoList == null || failedView == null || loadingBar == null) {
                Logger.log(logTag, "ImageListUpdateListener$onListUpdate：cancel");
                return;
            }
            if (retcode == 31) {
                Logger.log(logTag, "ImageListUpdateListener$onListUpdate：begin load list");
            } else if (retcode == 1) {
                Logger.log(logTag, "ImageListUpdateListener$onListUpdate：fail retrieve data");
                // Same failure rule as the video listener: an idle video list and a single adapter
                // item mean nothing can be shown.
                if (!videoList.isRetrieving() && resultAdapter.getItemCount() == 1) {
                    failedView.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.GONE);
                } else if (firstLoad && !videoList.isRetrieving()) {
                    firstLoad = false;
                    imageRecyclerView.setAdapter(resultAdapter);
                    loadingBar.setVisibility(View.GONE);
                }
            } else if (retcode == 2) {
                Logger.log(logTag, "ImageListUpdateListener$onListUpdate：fail retrieve more data");
            } else {
                if (!videoList.isRetrieving()) {
                    loadingBar.setVisibility(View.GONE);
                    failedView.setVisibility(View.GONE);
                }
                int lastItemCount = resultAdapter.getPicCount(); // 静态壁纸数量
                // Captured before setPicCount changes the item count; traced with 13 items and 0
                // static items, a new size of 30 gives insertion at 12.
                int lastItem = resultAdapter.getItemCount() - 1; // 新增静态壁纸插入的起始位置
                resultAdapter.setPicCount(picList.getListSize());
                // 避免刷新两次
                if (firstLoad && videoList.isRetrieving()) {
                    Logger.log(logTag, "ImageListUpdateListener$onListUpdate：first load data livewallpaper isRetrieving");
                } else if (firstLoad) {
                    Logger.log(logTag, "ImageListUpdateListener$onListUpdate：first load data finish");
                    firstLoad = false;
                    // 绑定adapter
                    imageRecyclerView.setAdapter(resultAdapter);
                } else {
                    Logger.log(logTag, "ImageListUpdateListener$onListUpdate：success");
                    // Inserts only the newly fetched count; in that trace, 30 - 0 = 30 items
                    // starting at position 12.
                    resultAdapter.notifyItemRangeInserted(lastItem, resultAdapter.getPicCount() - lastItemCount);

                }
            }
        }
    }
}
