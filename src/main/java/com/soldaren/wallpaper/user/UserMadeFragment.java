/*
 * Shows the videos the user has made in a three-column grid bound to the shared list
 * WallpaperListManager keeps under LID_USER_MADE_LIST, with refresh, load-more and native ads
 * turned off. Each update with action 0 or 32 shows or hides the host UserMadeActivity's clear
 * text by list size. clear() and the per-item delete change that list and then rerun onListUpdate
 * so the text follows. The empty view leads to the slide recording screen when
 * BaseApplicatoin.isWallpaperApp() is true, and back to MainActivity's bottom tab otherwise.
 */
package com.soldaren.wallpaper.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melnodex.componentbase.slidevideo.SlideVideoComponent;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.ui.view.CommonAdapterGridItemDecoration;
import com.soldaren.common.ui.view.DDAlertDialog;
import com.soldaren.common.ui.view.SafeGridLayoutManager;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.videodesk.ui.home.VideoDeskHomepageFragment;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.UserMadeAdapter;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.UserMadeList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.ui.detail.WallpaperActivity_V2;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.SlideLsboxUtils;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddNativeAd;
import com.soldaren.wallpaper.video.WallpaperBaseListFragment;

public class UserMadeFragment extends WallpaperBaseListFragment<UserMadeList, UserMadeAdapter> {

    public static UserMadeFragment newInstance() {
        Bundle args = new Bundle();

        UserMadeFragment fragment = new UserMadeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Confirmation dialog with a title only; on confirm the list is emptied through
     * removeAll(true), the grid redraws, and onListUpdate runs with action 0 to hide the host's
     * clear text.
     */
    public void clear() {
        new DDAlertDialog.Builder(mActivity).setTitle("确认要删除所有视频吗？")
                .setLeftButton("确定", dialog1 -> {
                    if (mList != null) {
                        mList.removeAll(true);
                    }
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    // The empty frame is made visible here directly once the size has reached 0.
                    if (mList != null && mList.getListSize() == 0 && mEmptyFl != null) {
                        mEmptyFl.setVisibility(View.VISIBLE);
                    }
                    onListUpdate(mList, 0);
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

        setLayoutManager(new SafeGridLayoutManager(mActivity, 3));
        addItemDecoration(new CommonAdapterGridItemDecoration(CommonUtils.dip2px(1), CommonUtils.dip2px(1)));

        View emptyView = View.inflate(mActivity, R.layout.wallpaperdd_fragment_user_made, null);

        emptyView.findViewById(R.id.empty_tv).setOnClickListener(new EmptyClickListener());
        setEmptyView(emptyView);

        mAdapter.setOnDeleteClickListener(new DeleteClickListener());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs the first update with action 0 so the clear text matches the list size once the
        // activity exists.
        onListUpdate(mList, 0);
    }

    @Override
    protected void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
        super.onItemClick(view, viewHolder, position);

        // The recording check only covers the first cell; any other position opens normally while
        // a recording runs.
        if (position == 0 && SlideVideoComponent.Ins.service().isRecording()) {
            //录像不应该让点击
            return;
        }

        BaseUmengEvent.logClickListItem("我制作的视频");
        AppDepend.Ins.provideDataManager().logClickListItem("我制作的视频").enqueue(null);

        if (mList != null) {
            // Opens the detail screen on this list's ID at the tapped position.
            WallpaperActivity_V2.start(mActivity, mList.getListID(), position, null, null, null, false);
        }
    }

    @Override
    protected void onListUpdate(MelnodexList list, int action) {
        // Only actions 0 and 32 change the clear text; other actions go straight to the base
        // class.
        if (action == 0 || action == 32) {
            // Size is read from the list passed in, not from mList.
            if (list.getListSize() == 0) {
                if (mActivity instanceof UserMadeActivity) {
                    ((UserMadeActivity) mActivity).showClearView(false);
                }
            } else {
                if (mActivity instanceof UserMadeActivity) {
                    ((UserMadeActivity) mActivity).showClearView(true);
                }
            }
        }

        super.onListUpdate(list, action);
    }

    @Override
    protected UserMadeAdapter getAdapter() {
        return new UserMadeAdapter(mActivity, mList);
    }

    @Override
    protected UserMadeList getList() {
        return (UserMadeList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_MADE_LIST);
    }

    /**
     * Each cell's delete button asks for confirmation before removing that position.
     */
    private class DeleteClickListener implements UserMadeAdapter.OnDeleteClickListener {
        @Override
        public void onDeleteClick(int position) {
            new DDAlertDialog.Builder(mActivity)
                    .setTitle("确定要移除该视频吗？")
                    .setRightButton("取消",null)
                    .setLeftButton("确定", dialog1 -> {
                        if (mAdapter != null && mList != null) {
                            // The list shrinks first and then the adapter is told of the removal
                            // at the same position, so only that cell animates out; onListUpdate
                            // then hides the clear text if, for example, the only video was
                            // deleted and the size went from 1 to 0.
                            mList.remove(position, true);
                            mAdapter.notifyDataItemRemoved(position);
                            onListUpdate(mList, 0);
                            dialog1.dismiss();
                        }
                    }).show();
        }

    }

    private class EmptyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (mActivity == null) {
                return;
            }
            if (BaseApplicatoin.isWallpaperApp()) {
                // Recording state and mActivity are checked inside the callback, at the moment it
                // runs, rather than at tap time.
                SlideLsboxUtils.Ins.checkAETempReady(mActivity,
                        new SlideLsboxUtils.AETempReadyListener() {
                            @Override
                            public void onReady(boolean isReady) {
                                if (SlideVideoComponent.Ins.service().isRecording()) {
                                    ToastUtil.showShort("正在录制其它视频");
                                    return;
                                }
                                if (mActivity == null) {
                                    return;
                                }
                                // This screen closes and the recording screen is started with the
                                // same activity as its context.
                                mActivity.finish();
                                SlideRecordActivity.start(mActivity);
                            }
                        });
            } else {
                // MainActivity is asked to switch to bottom tab 1; this screen closes only when
                // the fragment returned is VideoDeskHomepageFragment, and stays open otherwise.
                Fragment videoDeskHomepageFragment = null;
                MainActivity mainActivity = MainActivity.getInstance();
                if (mainActivity != null) {
                    videoDeskHomepageFragment = mainActivity.changeBottom(1);
                }
                if (videoDeskHomepageFragment instanceof VideoDeskHomepageFragment) {
                    mActivity.finish();
                }
            }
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
        // No native ad is inserted into this grid.
        return null;
    }
}
