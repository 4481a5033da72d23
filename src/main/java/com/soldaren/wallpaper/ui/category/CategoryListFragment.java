/*
 * Supplies a two-column image grid for one category and sort order to WallpaperBaseListFragment,
 * with pull-to-refresh and loading more both enabled. newInstance stores the list id and the sort
 * order's enum name in the arguments. getList reads them back and asks WallpaperListManager for
 * the matching list. initViews then sets the spacing, the grid layout, the adapter's list id and
 * the user-head click handler.
 */
package com.soldaren.wallpaper.ui.category;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.ui.view.CommonAdapterGridItemDecoration;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.ImageAdapter;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonUserHeadClickListener;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddImageNativeAd;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddNativeAd;
import com.soldaren.wallpaper.video.WallpaperBaseListFragment;

public class CategoryListFragment extends WallpaperBaseListFragment<WallpaperList, ImageAdapter> {

    private static final String KEY_LIST_ID = "key_list_id";
    private static final String KEY_SORT_TYPE = "key_sort_type";

    private int listId;

    public static CategoryListFragment newInstance(int id, WallpaperList.ESortType sortType) {
        Bundle arg = new Bundle();
        arg.putInt(KEY_LIST_ID, id);
        // Stored as the constant's name and turned back with valueOf in getList, so renaming an
        // ESortType constant breaks arguments saved under the old name.
        arg.putString(KEY_SORT_TYPE, sortType.name());
        CategoryListFragment fragment = new CategoryListFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }

    @Override
    protected boolean isCanRefresh() {
        return true;
    }

    @Override
    protected WallpaperddNativeAd getWallpaperddNativeAd() {
        return new WallpaperddImageNativeAd("分类列表");
    }

    @Override
    protected void initViews() {
        super.initViews();
        addItemDecoration(new CommonAdapterGridItemDecoration(App.getImgSpacing(), App.getImgSpacing()));
        setLayoutManager(new GridLayoutManager(mActivity, 2));
        // listId is only assigned in getList, so that call must have run before this one, or the
        // adapter receives 0.
        mAdapter.setListId(listId);
        mAdapter.setOnUserHeadClickListener(new CommonUserHeadClickListener()
                .setLogPage("分类详情列表"));
    }

    @Override
    protected ImageAdapter getAdapter() {
        return new ImageAdapter(mActivity, mList, "");
    }

    @Override
    protected WallpaperList getList() {
        if (getArguments() == null) {
            // Without arguments there is no id or sort to look up, so the base class gets null.
            return null;
        }
        listId = getArguments().getInt(KEY_LIST_ID);
        WallpaperList.ESortType sortType = WallpaperList.ESortType.valueOf(getArguments().getString(KEY_SORT_TYPE));

        MelnodexList list = WallpaperListManager.getInstance().getWallpaperList(listId, sortType);
        // The manager returns a MelnodexList; anything other than a WallpaperList also yields
        // null.
        if (list instanceof WallpaperList) {
            return (WallpaperList) list;
        } else {
            return null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_base_list;
    }
}
