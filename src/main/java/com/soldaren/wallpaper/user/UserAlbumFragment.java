/*
 * Lists the user's album sets from a shared list fetched through WallpaperListManager, with
 * refresh, load-more and native ads all turned off. Clearing the list, deleting one item and the
 * activity being created all pass into onListUpdate with result code 0. There the host activity's
 * clear button is shown or hidden by list size before the base class handles the update. Tapping
 * the empty view closes this screen and asks the main activity to switch to bottom tab 2 and,
 * where that yields a WallpaperHomeFragment, to its album tab.
 */
package com.soldaren.wallpaper.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.ui.view.DDAlertDialog;
import com.soldaren.common.ui.view.LinearItemDecoration;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.album.AlbumAdapter;
import com.soldaren.wallpaper.list.UserAlbumList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.AlbumData;
import com.soldaren.wallpaper.ui.home.WallpaperHomeFragment;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddNativeAd;
import com.soldaren.wallpaper.video.WallpaperBaseListFragment;

public class UserAlbumFragment extends WallpaperBaseListFragment<UserAlbumList, AlbumAdapter> {
    /**
     * Nothing is removed until the left button of this confirmation dialog is pressed.
     */
    public void clear() {
        new DDAlertDialog.Builder(mActivity)
            .setTitle("提示")
            .setMessage("确认要删除所有收藏套图吗？")
            .setLeftButton("确定", dialog -> {
                if (mList != null) {
                    mList.removeAll();
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                // The empty view is made visible only when the list exists and its size is 0 after
                // removal.
                if (mList != null && mList.getListSize() == 0 && mEmptyFl != null) {
                    mEmptyFl.setVisibility(View.VISIBLE);
                }
                // Code 0 makes onListUpdate check the now-empty list and hide the activity's clear
                // button.
                onListUpdate(mList, 0);

                dialog.dismiss();
            })
            .setRightButton("取消", null)
            .show();
    }

    @Override
    protected void initViews() {
        super.initViews();

        LinearItemDecoration decoration = new LinearItemDecoration(
            (int) (getResources().getDimension(R.dimen.wallpaperdd_list_divider_height))
        );
        addItemDecoration(decoration);

        // The empty view comes from its own inflated layout; its text view sends the user back to
        // the main screen.
        View view = View.inflate(mActivity, R.layout.wallpaperdd_wallpaper_grid_list, null);
        view.findViewById(R.id.empty_tv).setOnClickListener(v -> {
            // Skips the tap if the fragment is detached or has no view yet.
            if (mActivity == null || getView() == null) {
                return;
            }
            // The screen is finished first. If MainActivity.getInstance returns null, mainFragment
            // stays null and nothing after the finish happens.
            mActivity.finish();
            MainActivity activity = MainActivity.getInstance();
            Fragment mainFragment = null;
            if (activity != null) {
                mainFragment = activity.changeBottom(2);
            }

            if (mainFragment instanceof WallpaperHomeFragment) {
                ((WallpaperHomeFragment) mainFragment).changeTab("套图");
            }
        });
        setEmptyView(view);

        // Deleting a single item refreshes the clear button through onListUpdate.
        mAdapter.setOnDeleteFavorateListener(new FavorateDeleteListener());
        mAdapter.setShowPraise(false);
    }

    private class FavorateDeleteListener implements AlbumAdapter.OnDeleteFavorateListener {

        @Override
        public void onDeleteFavorate(int position, AlbumData delData) {
            onListUpdate(mList, 0);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the host activity exists, so showClearView can reach it and the button matches
        // the list's starting size.
        onListUpdate(mList, 0);
    }

    @Override
    protected void onListUpdate(MelnodexList list, int resultCode) {
        // 根据列表是否为空显示或隐藏清空按钮
        if (resultCode == 0 || resultCode == 32) {

            if (list.getListSize() == 0) {
                if (mActivity instanceof UserAlbumActivity) {
                    ((UserAlbumActivity) mActivity).showClearView(false);
                }
            } else {
                if (mActivity instanceof UserAlbumActivity) {
                    ((UserAlbumActivity) mActivity).showClearView(true);
                }
            }
        }
        super.onListUpdate(list, resultCode);
    }

    @Override
    protected AlbumAdapter getAdapter() {
        return new AlbumAdapter(mActivity, mList, "");
    }

    @Override
    protected UserAlbumList getList() {
        // The cast depends on the manager returning a UserAlbumList for LID_USER_ALBUM_LIST.
        return (UserAlbumList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_ALBUM_LIST);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_base_list;
    }

    @Override
    protected boolean isCanRefresh() {
        // With refresh and load-more both false, the list can only change through clear and
        // single-item deletes here.
        return false;
    }

    @Override
    protected boolean isCanLoadMore() {
        return false;
    }

    @Override
    protected WallpaperddNativeAd getWallpaperddNativeAd() {
        // Returning null gives the base list no native ad object.
        return null;
    }
}
