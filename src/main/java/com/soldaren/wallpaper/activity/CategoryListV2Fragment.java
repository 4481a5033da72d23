/*
 * Shows one category as a six-column grid that mixes a video wallpaper list with an image list
 * sorted by new or hot, all fed through one ImageAdapter. The lists come from DataListProvider by
 * category id, and each has a listener that handles the start, failure and success callbacks of
 * loading. Both listeners share the firstLoad flag, so the adapter is set on the RecyclerView
 * once, by whichever callback arrives when the other list is no longer retrieving. Video items are
 * revealed in steps by updateAdapter, while image items are inserted as the image list grows.
 * onDestroyView detaches the listeners and clears the views, so late callbacks return early.
 */
package com.soldaren.wallpaper.activity;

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
import com.soldaren.wallpaper.adapter.ImageAdapter;
import com.soldaren.wallpaper.list.DataList;
import com.soldaren.wallpaper.list.DataListBase;
import com.soldaren.wallpaper.list.DataListListener;
import com.soldaren.wallpaper.list.DataListProvider;
import com.soldaren.wallpaper.data.VideoData;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.utils.log.LogUtils;
import com.soldaren.wallpaper.utils.NumberUtils;
import com.soldaren.wallpaper.utils.SettingsManager;
import com.soldaren.wallpaper.video.VideoItemDecoration;

public class CategoryListV2Fragment extends WallpaperBaseFragment {
    private static final String listIdKey = "key_list_id";
    private static final String listNameKey = "key_list_name";

    /**
     * The grid gets twice this many columns, 2 * 3 = 6, in onCreateView.
     */
    private static final int spanCount = 3;

    private ImageAdapter adapter;
    private RecyclerView imageRecyclerView;
    /**
     * This one listener object is moved between newList and hotList on tab switches, so only the
     * selected list drives image updates.
     */
    private ImageListUpdateListener newListListener;  //  图片列表监听器
    private DataList videoList;
    private LiveWallpaperListUpdateListener videoListener;
    private DataList newList;
    private DataList hotList;
    /**
     * Points at newList or hotList, whichever tab is selected; onDestroyView leaves it set, and
     * initLists resets it to newList.
     */
    private DataList currentList;
    private ProgressBar loadingBar;
    private View failedView;
    private View rootView;

    private String listName;
    private int listId;
    /**
     * Stays true until the adapter is first set on the RecyclerView, and onCreateView resets it.
     * The listeners and updateAdapter check it to choose between setting the adapter and notifying
     * inserts.
     */
    private boolean firstLoad = true;

    public static CategoryListV2Fragment newInstance(int listId, String listName) {
        Bundle bundle = new Bundle();
        bundle.putInt(CategoryListV2Fragment.listIdKey, listId);
        bundle.putString(CategoryListV2Fragment.listNameKey, listName);
        CategoryListV2Fragment fragment = new CategoryListV2Fragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments exist, as they do when the fragment is built through newInstance.
        listId = getArguments().getInt(CategoryListV2Fragment.listIdKey);
        listName = getArguments().getString(CategoryListV2Fragment.listNameKey);

        initLists();
    }

    /**
     * Registers the listeners before any retrieve runs in onActivityCreated. It runs again from
     * onCreateView when onDestroyView has nulled the lists while the fragment survived.
     */
    private void initLists() {
        //  初始化LiveWallpaper列表
        videoList = (DataList) DataListProvider.getInstance()
                .getDataList(listId,
                        DataList.SortType.SORT_NO_USE,
                        DataList.ResType.RES_VIDEO);
        videoListener = new LiveWallpaperListUpdateListener();
        videoList.addListener(videoListener);

        newList = (DataList) DataListProvider.getInstance()
                .getDataList(listId, DataList.SortType.SORT_BY_NEW);
        newListListener = new ImageListUpdateListener();
        newList.addListener(newListListener);
        currentList = newList;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_category_list_v2, container, false);
        if (videoList == null) {
            initLists();
        }

        imageRecyclerView = (RecyclerView) rootView.findViewById(R.id.image_rv);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.list_loading_pb);
        failedView = rootView.findViewById(R.id.list_failed_view);
        // The spinner shows until a listener hides it; the failure view stays hidden until a load
        // fails with nothing to show.
        loadingBar.setVisibility(View.VISIBLE);
        failedView.setVisibility(View.GONE);
        failedView.setOnClickListener(new RetryClickListener());

        // The adapter is not set on the RecyclerView here; a list listener sets it on first load.
        adapter = new ImageAdapter(context, currentList, videoList);
        firstLoad = true;
        adapter.setOnCurrentItemClickListener(new CurrentItemClickListener());
        adapter.setOnLoadMoreListener(new LoadMoreListener());
        adapter.setOnVideoItemClickListener(new VideoItemClickListener());
        adapter.setOnRetryClickListener(new LoadMoreClickListener());
        adapter.setOnTabSwitchListener(new TabSwitchListener());

        imageRecyclerView.setLayoutManager(new GridLayoutManager(context, 2 * CategoryListV2Fragment.spanCount));
        imageRecyclerView.addItemDecoration(new VideoItemDecoration());

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 视频壁纸设置不为0时加载视频列表
        if (NumberUtils.parseInt(SettingsManager.getInstance().getString("vwp_setting"), 3) != 0) {
            videoList.retrieve();
        }
        if ("com.soldaren.wallpaper".equals(App.packageName)) {
            currentList.retrieve();
        }
        loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The lists come from the provider and may outlive this view, so their listeners are
        // removed here to stop callbacks into a destroyed view.
        if (adapter != null) {
            adapter.release();
        }
        if (videoList != null && videoListener != null) {
            videoList.removeListener(videoListener);
        }
        videoList = null;
        videoListener = null;

        if (newList != null && newListListener != null) {
            newList.removeListener(newListListener);
        }
        newList = null;

        // hotList shares the listener object with newList, so it is removed from both before that
        // listener is dropped.
        if (hotList != null && newListListener != null) {
            hotList.removeListener(newListListener);
        }
        hotList = null;

        newListListener = null;

        releaseView(rootView);
        rootView = null;
        adapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // currentList is cleared only here, not in onDestroyView.
        videoList = null;
        newList = null;
        currentList = null;
    }


    /**
     * 视频壁纸列表监听类
     */
    private class LiveWallpaperListUpdateListener implements DataListListener {

        @Override
        public void onListUpdate(DataListBase l, int listAction) {
            // Callbacks can arrive after onDestroyView cleared these fields, so any null ends
            // handling.
            if (imageRecyclerView == null || adapter == null || videoList == null || currentList == null
                    || failedView == null || loadingBar == null) {
                LogUtils.d(logTag, "LiveWallpaperListUpdateListener$onListUpdate：cancel");
                return;//recyclerview已释放
            }
            if (listAction == 31) {
                LogUtils.d(logTag, "LiveWallpaperListUpdateListener$onListUpdate：" + "begin load list");
                adapter.setFooterState(1);
            } else if (listAction == 1) {
                LogUtils.d(logTag, "LiveWallpaperListUpdateListener$onListUpdate：" + "fail retrieve data");
                // On failure the failure view appears only when the image list is idle and the
                // adapter has no items. If there are items and this is the first load, the adapter
                // is set instead, so whatever the image list loaded is shown.
                if (!currentList.isRetrieving() && adapter.getItemCount() == 0) {
                    failedView.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.GONE);
                } else if (!currentList.isRetrieving() && firstLoad) {
                    firstLoad = false;
                    loadingBar.setVisibility(View.GONE);
                    imageRecyclerView.setAdapter(adapter);
                }
            } else if (listAction == 2) {
                LogUtils.d(logTag, "LiveWallpaperListUpdateListener$onListUpdate：" + "fail retrieve more data");
                adapter.setFooterState(2);
            } else {
                // Any other action counts as success. The spinner and failure view are hidden only
                // when the image list is idle, and then updateAdapter reveals the next step of
                // video items.
                if (!currentList.isRetrieving()) {
                    failedView.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                }
                updateAdapter();
            }
        }
    }

    /**
     * 视频壁纸加载更多点击事件
     */
    private class LoadMoreClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (adapter == null || videoList == null) {
                return;
            }
            // Example: display 12 and total 20 gives 12 + 9 = 21 ≥ 20, so if isEnd is true the
            // video list fetches again, setting permitting. If isEnd is false, 12 ≠ 20 and
            // updateAdapter shows up to 20. When display already equals total and isEnd is false,
            // nothing happens.
            if (adapter.getDisplayCount() + 9 >= videoList.getTotalCount() && videoList.isEnd()) {
                // 视频壁纸设置不为0时加载视频列表
                if (NumberUtils.parseInt(SettingsManager.getInstance().getString("vwp_setting"), 3)
                        != 0) {
                    videoList.retrieve();
                }
            } else if (adapter.getDisplayCount() == videoList.getTotalCount()) {
            } else {
                updateAdapter();
            }
        }
    }

    /**
     * 视频壁纸item点击事件
     */
    private class VideoItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions whose item is not VideoData are ignored. The whole video list and the
            // position go to WallpaperActivity, with the video sort and resource type passed as
            // strings.
            if (videoList == null || !(videoList.getItem(position) instanceof VideoData)) {
                return;
            }
            WallpaperActivity.start(context, videoList.getDataList(), position, null, null,
                    DataList.SortType.SORT_NO_USE.toString(),
                    DataList.ResType.RES_VIDEO.toString(), null);
        }

    }

    /**
     * 当前分页item监听
     */
    private class CurrentItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (currentList == null || context == null) {
                return;
            }

            // The current list's title, not this fragment's listName, names the viewer, so
            // getTitle must not return null.
            String listName = currentList.getTitle().toString();
            WallpaperActivity.start(context, currentList.getDataList(), position, null, null,
                    listName);
        }

    }

    /**
     * 当前分页加载更多监听
     */
    private class LoadMoreListener implements ImageAdapter.OnLoadMoreListener {
        @Override
        public void onLoadMore() {
            if (currentList == null || loadingBar == null)
                return;

            // More images are requested only when the current list is idle, isEnd is true and the
            // package name matches. The spinner stays until ImageListUpdateListener hides it.
            if (!currentList.isRetrieving() && currentList.isEnd()
                    && "com.soldaren.wallpaper".equals(App.packageName)) {
                currentList.retrieve();
                loadingBar.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * 图片item完成加载时更新
     */
    private class ImageListUpdateListener implements DataListListener {

        @Override
        public void onListUpdate(DataListBase l, int listAction) {
            if (imageRecyclerView == null || adapter == null || currentList == null || videoList == null
                    || failedView == null || loadingBar == null) {
                LogUtils.d(logTag, "ImageListUpdateListener$onListUpdate：" + "cancel");
                return;//recyclerview已释放
            }
            if (listAction == 31) {
                LogUtils.d(logTag, "ImageListUpdateListener$onListUpdate：" + "begin load list");
            } else if (listAction == 1) {
                LogUtils.d(logTag, "ImageListUpdateListener$onListUpdate：" + "fail retrieve data");
                // Mirrors the video listener: the failure view appears only if the video list is
                // idle and nothing is shown; otherwise the adapter is set on first load.
                if (!videoList.isRetrieving() && adapter.getItemCount() == 0) {
                    failedView.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.GONE);
                } else if (!videoList.isRetrieving() && firstLoad) {
                    firstLoad = false;
                    loadingBar.setVisibility(View.GONE);
                    imageRecyclerView.setAdapter(adapter);
                }
            } else if (listAction == 2) {
                LogUtils.d(logTag, "ImageListUpdateListener$onListUpdate：" + "fail retrieve more data");
            } else {
                if (!videoList.isRetrieving()) {
                    loadingBar.setVisibility(View.GONE);
                    failedView.setVisibility(View.GONE);
                }
                // These sizes are read before the adapter is updated. On later loads the insert
                // starts at the old item count and covers the growth in item size, so 30 items
                // growing to 60 inserts 30 rows.
                int oldDataSize = adapter.getItemSize();
                int oldItemCount = adapter.getItemCount();
                adapter.setTotalCount(currentList.getTotalCount());
                // On first load, while the video list is still retrieving, the adapter is left
                // unset; updateAdapter sets it when the video list succeeds.
                if (firstLoad && videoList.isRetrieving()) {
                    LogUtils.d(logTag, "ImageListUpdateListener$onListUpdate：" + "first load data livewallpaper isRetrieving");
                    return;
                } else if (firstLoad) {
                    LogUtils.d(logTag, "ImageListUpdateListener$onListUpdate：" + "first load data finish");
                    firstLoad = false;
                    imageRecyclerView.setAdapter(adapter);
                } else {
                    LogUtils.d(logTag, "ImageListUpdateListener$onListUpdate：" + "success");
                    adapter.notifyItemRangeInserted(oldItemCount, adapter.getItemSize() - oldDataSize);
                }
            }
        }
    }

    /**
     * Reveals video items in steps. From zero the count becomes 3 in the com.soldaren.wallpaper
     * package or 9 otherwise, then grows by 9 per call, capped at the video total: 0 → 3 → 12, or
     * 10 if the total is 10. The footer goes to state 4 when isEnd is false and every item is
     * shown, else to state 3.
     */
    private void updateAdapter() {
        if (imageRecyclerView == null || adapter == null || videoList == null) {
            return;
        }
        int count;

        if ("com.soldaren.wallpaper".equals(App.packageName)) {
            if (adapter.getDisplayCount() == 0) {
                count = 3;
            } else {
                count = adapter.getDisplayCount() + 9;
            }
        } else {
            if (adapter.getDisplayCount() == 0) {
                count = 9;
            } else {
                count = adapter.getDisplayCount() + 9;
            }
        }
        int oldDataSize = adapter.getDisplayCount();
        adapter.setDisplayCount(count > videoList.getTotalCount()
                ? videoList.getTotalCount() : count);
        if (!videoList.isEnd() && adapter.getDisplayCount() >= videoList.getTotalCount()) {
            adapter.setFooterState(4);
        } else {
            adapter.setFooterState(3);
        }

        // On first load it waits while the image list is still retrieving; otherwise it sets the
        // adapter once.
        if (firstLoad && currentList.isRetrieving()) {
            LogUtils.d(logTag, "LiveWallpaperListUpdateListener$onListUpdate：" +
                    "first load data livewallpaper isRetrieving");
        } else if (firstLoad) {
            LogUtils.d(logTag, "LiveWallpaperListUpdateListener$onListUpdate：first load data finish");
            firstLoad = false;
            imageRecyclerView.setAdapter(adapter);
        } else {
            LogUtils.d(logTag, "LiveWallpaperListUpdateListener$onListUpdate：success");
            // The insert range starts at 0 when nothing was shown, else one past the old count:
            // going from 3 to 12 inserts 9 items from position 4.
            adapter.notifyItemRangeInserted(oldDataSize == 0 ? 0 : oldDataSize + 1, adapter.getDisplayCount() - oldDataSize);
        }
    }

    /**
     * 图片item加载失败时重新加载
     */
    private class RetryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Restarts both fetches under the same conditions as onActivityCreated and shows the
            // spinner; a later success callback hides the failure view.
            if (videoList == null || currentList == null || loadingBar == null) {
                return;
            }
            // 视频壁纸设置不为0时加载视频列表
            if (NumberUtils.parseInt(SettingsManager.getInstance().getString("vwp_setting"), 3) != 0) {
                videoList.retrieve();
            }
            if ("com.soldaren.wallpaper".equals(App.packageName)) {
                currentList.retrieve();
            }
            loadingBar.setVisibility(View.VISIBLE);
        }
    }


    /**
     * tab切换时响应
     */
    private class TabSwitchListener implements ImageAdapter.OnTabSwitchListener {
        @Override
        public void onTabSwitch(boolean isHot) {
            if (adapter == null) return;

            // The shared listener is detached first, so the list being left stops driving image
            // updates.
            if (currentList != null) {
                currentList.removeListener(newListListener);
            }
            if (isHot) {
                if (hotList == null) {
                    // hotList is obtained on the first switch to the hot tab; newList is fetched
                    // again only if it was cleared.
                    hotList = (DataList) DataListProvider.getInstance().getDataList(listId, DataList.SortType.SORT_BY_HOT);
                }
                hotList.addListener(newListListener);
                currentList = hotList;
            } else {
                if (newList == null) {
                    newList = (DataList) DataListProvider.getInstance().getDataList(listId, DataList.SortType.SORT_BY_NEW);
                }
                newList.addListener(newListListener);
                currentList = newList;
            }

            adapter.setDataList(currentList);

            // A list whose total is zero is treated as not yet loaded, so it is fetched and the
            // spinner is shown; a list that has data is only handed to the adapter.
            if (currentList.getTotalCount() == 0) {
                currentList.retrieve();
                loadingBar.setVisibility(View.VISIBLE);
            }

        }
    }
}
