/*
 * Shows a paged, two-column staggered grid of GIFs for one label and opens a detail pane for the
 * tapped item in a child fragment placed in R.id.detail_fl. A tap first requests storage
 * permission, then either adds the one detail fragment instance created in initViews or hands that
 * instance the new item. selectLast and selectNext move selectedPosition around the list with
 * wrap-around. exitDetailFragment removes the pane and resets the selection to -1, and it runs on
 * every scroll state change and before the view is destroyed.
 */
package com.soldaren.wallpaper.gif;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.utils.PermissionUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.GifListAdapter;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddImageNativeAd;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddNativeAd;
import com.soldaren.wallpaper.video.WallpaperBaseListFragment;

import java.util.List;

@StatisticsPage("动图")
public class GifListFragment extends WallpaperBaseListFragment<GifList, GifListAdapter> implements MainActivity.BottomFragmentSwitchInter {

    /**
     * Key under which newInstance stores the label. getList reads the label back from the
     * arguments under this key.
     */
    private static final String labelKey = "key_label";
    /**
     * Tag of the detail fragment in the child FragmentManager. Each check for whether the pane is
     * showing looks it up by this tag.
     */
    private static final String detailFragmentTag = "tag_gif_detail_fragment";
    /**
     * Index into mList of the item shown in the detail pane, or -1 when no pane is open.
     */
    private int selectedPosition = -1;
    /**
     * A single instance, reused across taps and created in initViews. Methods called before that
     * return early on the null check.
     */
    private GifDetailFragment gifDetailFragment;
    private static final int columnCount = 2;  // 动态图海报两列列表

    public GifListFragment() {

    }

    /**
     * getList calls getArguments() without a null check, so instances should be built here rather
     * than with the bare constructor.
     */
    public static GifListFragment newInstance(String label) {
        Bundle bundle = new Bundle();
        bundle.putString(labelKey, label);
        GifListFragment fragment = new GifListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    /**
     * 退出详情页
     */
    public void exitDetailFragment() {
        // Uses commitAllowingStateLoss, so it can run from scroll callbacks or onDestroyView after
        // state has been saved without throwing.
        if (mAdapter == null) {
            return;
        }
        if (gifDetailFragment == null) {
            return;
        }
        FragmentManager manager = getChildFragmentManager();
        // The pane is removed only if the tag lookup finds it, but selectedPosition is reset to -1
        // either way.
        Fragment fragment = manager.findFragmentByTag(detailFragmentTag);
        if (fragment != null) {
            manager.beginTransaction().remove(gifDetailFragment).commitAllowingStateLoss();
        }
        selectedPosition = -1;
    }

    @Override
    protected WallpaperddNativeAd getWallpaperddNativeAd() {
        return new WallpaperddImageNativeAd("搞笑");
    }

    @Override
    protected boolean isCanRefresh() {
        return true;
    }

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_fragment_gif_list;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // columnCount sets the grid layout, and the adapter is given the same count of 2 on the
        // next line.
        setLayoutManager(new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL));
        gifDetailFragment = GifDetailFragment.newInstance();
        mAdapter.setColumn(2);
        // Any change of scroll state, including the start of a drag, closes an open detail pane.
        mListRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                exitDetailFragment();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Removes the detail pane while the child FragmentManager still holds it, before the base
        // class tears the view down.
        exitDetailFragment();
        super.onDestroyView();
    }

    @Override
    protected void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        FragmentManager manager = getChildFragmentManager();
        Fragment fragment = manager.findFragmentByTag(detailFragmentTag);
        // While the pane is showing, a tap on any card only closes it and never switches to
        // another item.
        if (fragment != null) {
            // 详情页已显示时，点击卡片直接退出详情页
            exitDetailFragment();
            return;
        }

        if (mAdapter == null) {
            return;
        }
        // After exitDetailFragment the selection is -1, so any position opens once the pane is
        // closed.
        if (selectedPosition != position) {
            showGifDetail(position);
        }
    }

    @Override
    protected GifListAdapter getAdapter() {
        return new GifListAdapter(mActivity, mList);
    }

    @Override
    protected GifList getList() {
        String label = getArguments().getString(labelKey);
        return new GifList(105, label);
    }

    /**
     * 点击了上一个后，会调用这个方法
     */
    public void selectLast() {
        if (mAdapter == null) {
            return;
        }
        if (gifDetailFragment == null) {
            return;
        }
        if (this.mList == null) {
            return;
        }
        if (mList.getListSize() == 0) {
            return;
        }
        // Adding the size keeps the dividend non-negative. With size 10: from 0 it gives
        // (0-1+10)%10 = 9, the last item; from -1 it gives 8.
        int newPosition = (selectedPosition - 1 + mList.getListSize()) % mList.getListSize();
        GifListData data = mList.getListData(newPosition);
        // The detail fragment updates its content in place, and only then is the new index stored.
        gifDetailFragment.onChooseGif(data);
        selectedPosition = newPosition;
    }

    /**
     * 点击了下一个后，会调用这个方法
     */
    public void selectNext() {
        if (mAdapter == null) {
            return;
        }
        if (gifDetailFragment == null) {
            return;
        }
        if (this.mList == null) {
            return;
        }
        if (mList.getListSize() == 0) {
            return;
        }
        // With size 10: from 9 it wraps to 0; from -1 it gives 0.
        int newPosition = (selectedPosition + 1) % mList.getListSize();
        GifListData data = mList.getListData(newPosition);
        gifDetailFragment.onChooseGif(data);
        selectedPosition = newPosition;
    }

    /**
     * 显示动态图详情
     */
    private void showGifDetail(final int position) {
        if (mAdapter == null) {
            return;
        }
        if (gifDetailFragment == null) {
            return;
        }
        if (mList == null) {
            return;
        }

        //在有权限的情况下才弹出
        PermissionUtil.requestStoragePermission(mActivity, new PermissionUtil.PermissionListener() {
            @Override
            public void onGranted(List<String> permissions, boolean isFilter) {
                FragmentManager manager = getChildFragmentManager();
                Fragment fragment = manager.findFragmentByTag(detailFragmentTag);
                // On first showing, the item goes into the fragment's arguments before it is
                // attached. When the pane is already open, the else branch updates it directly.
                if (fragment == null) {
                    FragmentTransaction ft = manager.beginTransaction();
                    Bundle args = new Bundle();
                    args.putParcelable("gif_list_data", mList.getListData(position));
                    gifDetailFragment.setArguments(args);
                    // The tag given here is what the later findFragmentByTag checks rely on.
                    ft.replace(R.id.detail_fl, gifDetailFragment, detailFragmentTag).commitAllowingStateLoss();
                } else {
                    gifDetailFragment.onChooseGif(mList.getListData(position));
                }
                selectedPosition = position;
            }

            @Override
            public void onDenied(List<String> permissions, boolean isFilter) {
                // 被拒绝时重新请求权限；永久拒绝后不再请求，以免无休止地重复
                if (!isFilter) {
                    showGifDetail(position);
                }
            }
        });
    }

    @Override
    public void reClick() {
        // Tapping the already-selected bottom tab again reloads the list from the start.
        startRefreshing();
    }
}
