/*
 * Shows the user's saved live-wallpaper videos in a three-column grid bound to the shared list
 * that WallpaperListManager keeps under LID_USER_LIVEWALLPAPER_LIST, with refresh, load-more and
 * native ads turned off. Each list update with action 0 or 32 shows or hides the host
 * UserLiveWallpaperActivity's clear button by list size. clear() and the per-item delete change
 * that shared list, stop or cancel downloads, then rerun onListUpdate so the button follows. A
 * per-item settings popup can add a downloaded video to the auto-change list or remove the video,
 * and tapping a cell opens WallpaperActivity_V2 on the same list ID.
 */
package com.soldaren.wallpaper.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.soldaren.common.download.DownloadManager;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.ui.view.CommonAdapterGridItemDecoration;
import com.soldaren.common.ui.view.DDAlertDialog;
import com.soldaren.common.ui.view.SafeGridLayoutManager;
import com.soldaren.common.utils.CacheUtil;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.UserLiveWallpaperAdapter;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.AutoChangeLiveWallpaperList;
import com.soldaren.wallpaper.list.UserLiveWallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonUserHeadClickListener;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.ui.detail.WallpaperActivity_V2;
import com.soldaren.wallpaper.ui.home.LiveWallpaperHomeFragment;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddNativeAd;
import com.soldaren.wallpaper.video.WallpaperBaseListFragment;
import com.soldaren.wallpaper.view.BottomPopupWindow;

public class UserLiveWallpaperFragment extends WallpaperBaseListFragment<UserLiveWallpaperList, UserLiveWallpaperAdapter> {
    //是否是全局自动换壁纸的页面
    private boolean autoChangePage = false;
    /**
     * Bundle key written by newInstance(boolean) and read back in initViews; a bundle without it
     * makes getBoolean return false.
     */
    private static final String AUTO_CHANGE_PAGE_KEY = "key_is_auto_change_livewallpaper_page";

    /**
     * Passes an empty arguments bundle, so initViews leaves autoChangePage at false.
     */
    public static UserLiveWallpaperFragment newInstance() {
        Bundle args = new Bundle();

        UserLiveWallpaperFragment fragment = new UserLiveWallpaperFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The flag goes into the fragment arguments, which Android keeps when it recreates the
     * fragment; initViews copies it into autoChangePage.
     */
    public static UserLiveWallpaperFragment newInstance(boolean autoChangePage) {
        Bundle args = new Bundle();
        args.putBoolean(AUTO_CHANGE_PAGE_KEY, autoChangePage);

        UserLiveWallpaperFragment fragment = new UserLiveWallpaperFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Asks for confirmation first; on confirm it empties the list, calls DownloadManager's
     * stopAll(), and reruns onListUpdate with action 0 so setupListViews updates the host's clear
     * button for the new size. Cancel only closes the dialog.
     */
    public void clear() {
        new DDAlertDialog.Builder(mActivity).setTitle("提示")
                .setMessage("确认要删除所有收藏视频吗？")
                .setLeftButton("确定", dialog1 -> {
                    if (mList != null) {
                        mList.removeAll();
                    }
                    DownloadManager.getInstance().stopAll();
                    onListUpdate(mList, 0);
                    // The list changed without an adapter callback, so the whole grid is redrawn.
                    mAdapter.notifyDataSetChanged();
                    dialog1.dismiss();
                }).setRightButton("取消", null).show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_base_list;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Arguments are read here, so the flag is known before the grid is built; without
        // arguments the flag stays false.
        if (getArguments() != null) {
            autoChangePage = getArguments().getBoolean(AUTO_CHANGE_PAGE_KEY);
        }
        // Three columns with 1dp spacing between cells.
        setLayoutManager(new SafeGridLayoutManager(mActivity, 3));
        addItemDecoration(new CommonAdapterGridItemDecoration(CommonUtils.dip2px(1), CommonUtils.dip2px(1)));

        // The empty view's button closes this screen and asks MainActivity to switch to bottom tab
        // 1; if the returned fragment is LiveWallpaperHomeFragment, its tab 106 is also selected.
        View emptyView = View.inflate(mActivity, R.layout.wallpaperdd_fragment_mylivewalpaperdownload, null);
        emptyView.findViewById(R.id.empty_tv).setOnClickListener(v -> {
            if (mActivity == null) {
                return;
            }
            // finish() runs first, so if MainActivity.getInstance() returns null the tap only
            // closes this screen.
            mActivity.finish();
            Fragment fragment = null;
            MainActivity mainActivity = MainActivity.getInstance();
            if (mainActivity != null) {
                fragment = mainActivity.changeBottom(1);
            }
            if (fragment instanceof LiveWallpaperHomeFragment) {
                ((LiveWallpaperHomeFragment) fragment).changeTab(106);
            }
        });
        setEmptyView(emptyView);

        // Each cell's settings button opens the popup built in SettingClickListener.
        mAdapter.setOnSettingClickListener(new SettingClickListener());
        mAdapter.setOnUserHeadClickListener(new CommonUserHeadClickListener().setLogPage("我的视频桌面列表"));
    }

    @Override
    protected void onActivityCreatedRetrieveData() {
        // Runs the first update with action 0 so the clear button matches the list size when the
        // screen first appears.
        onListUpdate(mList, 0);
    }

    @Override
    public void onDestroyView() {
        // The adapter is released before the base class tears the view down.
        mAdapter.onDestory();
        super.onDestroyView();
    }

    @Override
    protected void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
        super.onItemClick(view, viewHolder, position);

        BaseUmengEvent.logClickListItem("我的视频桌面");
        // The same click is also sent through the data manager; enqueue(null) means no callback
        // handles the result.
        AppDepend.Ins.provideDataManager().logClickListItem("我的视频桌面").enqueue(null);

        if (mList != null) {
            // Opens the detail screen on this list's ID at the tapped position, so it pages
            // through the same shared list.
            WallpaperActivity_V2.start(mActivity, mList.getListID(), position, null, null, null, false);
        }
    }

    @Override
    protected void onListUpdate(MelnodexList list, int action) {
        // Only actions 0 and 32 refresh the clear button; every other action goes straight to the
        // base class.
        if (action == 0 || action == 32) {
            setupListViews();
        }
        super.onListUpdate(list, action);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing to rebind when the adapter or list is missing or the list is empty.
        if (mAdapter == null || mList == null || mList.getListSize() <= 0) {
            return;
        }
        // Rebinds every row, from 0 to the list size, with the download-status payload, so the
        // adapter can redraw download state that changed while the screen was away.
        mAdapter.notifyDataItemRangeChanged(0, mList.getListSize(), "payload_download_status");
    }

    /**
     * Clear button is shown for one or more items and hidden for zero; any host other than
     * UserLiveWallpaperActivity is left untouched.
     */
    private void setupListViews() {
        if (mList == null) {
            return;
        }

        if (mList.getListSize() < 1) {
            if (mActivity instanceof UserLiveWallpaperActivity) {
                ((UserLiveWallpaperActivity) mActivity).showClearView(false);
            }
        } else {
            if (mActivity instanceof UserLiveWallpaperActivity) {
                ((UserLiveWallpaperActivity) mActivity).showClearView(true);
            }
        }
    }

    private class SettingClickListener implements UserLiveWallpaperAdapter.OnSettingClickListener {

        @Override
        public void onSettingClick(int position, VideoData videoData) {
            // Rapid repeat taps are dropped so a single tap opens a single popup.
            if (CommonUtils.isFastClick()) {
                return;
            }

            View contentView = View.inflate(mActivity, R.layout.wallpaperdd_userlivewallpaper_settings_dialog, null);
            BottomPopupWindow expandWindow = new BottomPopupWindow.Builder(mActivity).setContentView(contentView).build();

            TextView addCurrentTv = (TextView) contentView.findViewById(R.id.add_current_tv);
            addCurrentTv.setOnClickListener(v -> {
                if (mActivity == null) {
                    return;
                }
                // A video with no path gets one from its URL's cache key, written back onto
                // videoData so later checks reuse it.
                if (StringUtils.isEmpty(videoData.path)) {
                    videoData.path = CacheUtil.generateCacheKey(videoData.url, true);
                }
                // Only a file already on disk can be added; otherwise a toast asks the user to
                // download it first.
                if (!FileUtil.fileExists(videoData.path)) {
                    ToastUtil.showShort("下载后才能添加到当前使用哦~");
                    expandWindow.dismiss();
                    return;
                }
                AutoChangeLiveWallpaperList autoChangeLiveWallpaperList = (AutoChangeLiveWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_AUTO_CHANGE_LIVE_WALLPAPER_LIST);
                // indexOf prevents duplicates: a video already in the auto-change list gets a
                // toast and is not added again.
                if (autoChangeLiveWallpaperList.indexOf(videoData) >= 0) {
                    ToastUtil.showShort("已经添加到了当前使用");
                    expandWindow.dismiss();
                    return;
                }
                //noinspection unchecked
                autoChangeLiveWallpaperList.addData(videoData);
                ToastUtil.showShort("添加到当前使用成功");
                expandWindow.dismiss();
            });

            View deleteTv = contentView.findViewById(R.id.delete_tv);
            deleteTv.setOnClickListener(v -> {
                if (mActivity == null || videoData == null) {
                    return;
                }
                new DDAlertDialog.Builder(mActivity).setTitle("提示")
                        .setMessage("确认要移除视频“" + videoData.getName() + "”吗？")
                        .setLeftButton("确定", dialog1 -> {
                            if (mList == null) {
                                return;
                            }

                            // Removal is by data ID, not by position; only a positive ID goes on
                            // to cancel the download whose file name comes from the URL and that
                            // ID.
                            mList.removeById(videoData.getDataid());
                            //取消下载
                            if (videoData.getDataid() > 0) {
                                String fileName = CommonUtils.generateDatabaseVideoCacheKey(videoData.url, videoData.getDataid());
                                DownloadManager.getInstance().cancelDownload(fileName);
                            }

                            // Rerunning with action 0 hides the clear button if this removal
                            // emptied the list.
                            onListUpdate(mList, 0);
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            dialog1.dismiss();
                        }).setRightButton("取消", null).show();

                // The popup closes as soon as the dialog shows, so the dialog outlives it.
                expandWindow.dismiss();
            });

            contentView.findViewById(R.id.cancel_tv).setOnClickListener(v -> {
                expandWindow.dismiss();
            });

            expandWindow.show();
        }
    }

    @Override
    protected boolean isCanRefresh() {
        return false;
    }

    @Override
    protected boolean isCanLoadMore() {
        return false;
    }


    @Override
    protected WallpaperddNativeAd getWallpaperddNativeAd() {
        return null;
    }

    @Override
    protected UserLiveWallpaperAdapter getAdapter() {
        // The adapter is given the same mList that the fragment changes, so both see one data set.
        return new UserLiveWallpaperAdapter(mActivity, mList);
    }

    @Override
    protected UserLiveWallpaperList getList() {
        // The cast relies on the manager returning a UserLiveWallpaperList for this ID.
        return (UserLiveWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_LIVEWALLPAPER_LIST);
    }
}
