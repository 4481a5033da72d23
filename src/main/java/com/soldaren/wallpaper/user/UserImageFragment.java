/*
 * Lists saved images in a three-column grid backed by the shared UserWallpaperList from
 * WallpaperListManager. The fragment registers as that list's listener, so any change to the list
 * arrives in onListUpdate. onListUpdate toggles between the grid and the empty prompt, and tells
 * the host activity whether to show its clear button. Deletions, whether of one item or all of
 * them, go through a confirmation dialog that edits the shared list by data id or as a whole.
 * Tapping an item opens the detail screen with the same list id and position. The empty prompt's
 * text closes the screen and switches MainActivity back to its home content.
 */
package com.soldaren.wallpaper.user;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.IMelnodexListListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.ui.view.CommonAdapterGridItemDecoration;
import com.soldaren.common.ui.view.DDAlertDialog;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.UserImageAdapter;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.list.UserWallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.ui.detail.WallpaperActivity_V2;
import com.soldaren.wallpaper.ui.home.WallpaperHomeFragment;
import com.soldaren.wallpaper.ui.main.MainActivity;

public class UserImageFragment extends BaseFragment implements IMelnodexListListener {
    private static final String TAG = "UserImageFragment";
    private View rootView;
    private UserWallpaperList wallpaperList;
    private RecyclerView recyclerView;
    private View emptyView;
    private UserImageAdapter adapter;

    /**
     * Only the left button changes anything; the right button gets no action. The same shared list
     * instance is emptied, so other screens holding it see the change too.
     */
    public void clear() {
        new DDAlertDialog.Builder(mActivity)
                .setTitle("提示")
                .setMessage("确认要删除所有收藏图片吗？")
                .setLeftButton("确定", dialog -> {
                    if (wallpaperList != null) {
                        wallpaperList.removeAll();
                    }
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                })
                .setRightButton("取消", null)
                .show();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replays an update once the host activity exists, so the activity's clear button starts
        // in the right state. onCreateView cannot do this because it only sets the grid and
        // empty-view visibility. The identity check in onListUpdate passes as long as the manager
        // returns the same object for this id.
        onListUpdate(wallpaperList, 0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is fetched by id from the singleton manager rather than created here.
        // Registering the listener makes this fragment the receiver of its change callbacks.
        wallpaperList = (UserWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
        wallpaperList.setListener(this);

        rootView = inflater.inflate(R.layout.wallpaperdd_fragment_userwallpaperlist, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_rv);
        emptyView = rootView.findViewById(R.id.empty_prompt_rl);
        adapter = new UserImageAdapter(mActivity, wallpaperList);
        adapter.setOnItemDeleteClickListener(new DeleteClickListener());
        adapter.setOnItemClickListener(new ItemClickListener());
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 3));
        recyclerView.addItemDecoration(new CommonAdapterGridItemDecoration(App.getImgSpacing(), App.getImgSpacing()));
        recyclerView.setAdapter(adapter);

        // Initial toggle between grid and empty prompt. Later changes are handled in onListUpdate.
        if (wallpaperList.getListSize() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        View tv = rootView.findViewById(R.id.empty_tv);
        tv.setOnClickListener(new BackToHomeClickListener());
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters from the shared list, which outlives this view, so updates do not reach a
        // fragment whose views are gone. The view and adapter references are then dropped.
        if (wallpaperList != null) {
            wallpaperList.setListener(null);
        }
        if (recyclerView != null) {
            recyclerView = null;
        }
        if (adapter != null) {
            adapter = null;
        }
        rootView = null;
    }

    @Override
    public void onListUpdate(MelnodexList l, int updateType) {
        // Only reacts when the updated list is the manager's user-image list. updateType is not
        // used.
        if (l == WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST)) {
            DDLog.d(TAG, "notify user list changed.");
            if (wallpaperList.getListSize() == 0) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                // The instanceof check keeps the fragment usable inside other activities, which
                // simply get no clear-button callback.
                if (mActivity instanceof UserImageActivity) {
                    ((UserImageActivity)mActivity).showClearView(false);
                }
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                if (mActivity instanceof UserImageActivity) {
                    ((UserImageActivity)mActivity).showClearView(true);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    private class ItemClickListener implements CommonAdapter.OnItemClickListener {
        @Override
        public void onItemClick(View view, RecyclerView.ViewHolder vh, int position) {
            if (mActivity == null || wallpaperList == null) {
                return;
            }

            // Three separate click-tracking calls fire before navigation. The server call is
            // enqueued with a null callback.
            StatisticsHelper.onEvent(mActivity, "CLICKPIC_IN_LIST_MINE");
            BaseUmengEvent.logClickListItem("我的图片");
            AppDepend.Ins.provideDataManager().logClickListItem("我的图片").enqueue(null);

            // Passes the list id and the tapped position, so the detail screen can page through
            // the same shared list starting at this item.
            WallpaperActivity_V2.start(mActivity, WallpaperListManager.LID_USER_IMAGE_LIST, position, null, null, null, false);
        }

        @Override
        public boolean onItemLongClick(View view, RecyclerView.ViewHolder vh, int position) {
            // Returning false leaves long presses unconsumed.
            return false;
        }
    }

    private class DeleteClickListener implements UserImageAdapter.OnItemDeleteClickListener {
        @Override
        public void onDeleteClick(final BaseData item, int position) {
            // A null item is ignored before any dialog is shown.
            if (item == null) {
                return;
            }

            new DDAlertDialog.Builder(mActivity)
                    .setTitle("提示")
                    .setMessage("确认要移除收藏图片“"+ item.getName() + "”吗？")
                    .setLeftButton("确定", dialog -> {
                        if (wallpaperList == null) {
                            return;
                        }
                        // Removal is by data id rather than by position, so it still targets the
                        // right entry if positions shift while the dialog is open.
                        wallpaperList.removeById(item.getDataid());
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        dialog.dismiss();
                    })
                    .setRightButton("取消", null)
                    .show();
        }
    }

    private class BackToHomeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mActivity == null || getView() == null) {
                return;
            }
            // The host activity is finished first. Then MainActivity's bottom selection is
            // switched to index 2, and if that returns the home fragment, its first tab is
            // selected. Each step is skipped when MainActivity.getInstance() or the returned
            // fragment does not fit.
            mActivity.finish();

            MainActivity activity = MainActivity.getInstance();
            Fragment fragment = null;
            if (activity != null) {
                fragment = activity.changeBottom(2);
            }
            if (fragment instanceof WallpaperHomeFragment) {
                ((WallpaperHomeFragment) fragment).changeTab(0);
            }
        }
    }
}
