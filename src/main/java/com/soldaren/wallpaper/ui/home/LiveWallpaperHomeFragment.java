/*
 * Live wallpaper (视频桌面) home page. It gives BaseHomeFragment the search bar and tab underline
 * switched on, the main tab name to look up, and two tab sources from HomeTabDataManage: the
 * server-configured branch and a built-in default tree.
 */
package com.soldaren.wallpaper.ui.home;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.soldaren.wallpaper.model.SimpleMainTabFragmentData;
import com.soldaren.wallpaper.model.TabFragmentData;

import java.util.List;

public class LiveWallpaperHomeFragment extends BaseHomeFragment {
    private static final String TAG = "LiveWallpaperHomeFragment";

    @NonNull
    public static LiveWallpaperHomeFragment newInstance() {
        Bundle args = new Bundle();

        LiveWallpaperHomeFragment fragment = new LiveWallpaperHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isShowSearchBar() {
        return true;
    }

    @Override
    protected boolean isShowTabUnderLine() {
        return true;
    }

    // 重写此方法，构造默认的插入到视图的映射表
    @Override
    protected List<TabFragmentData> createDefaultFragmentDataList() {
        List<SimpleMainTabFragmentData> tabFragmentDataList = HomeTabDataManage.getInstance().createLiveDefaultTabDataList();
        // The built-in tree is looked up by the same name as the server branch, so it resolves
        // only because createLiveDefaultTabDataList names its main tab
        // TAB_CONFIG_LIVEWALLPAPER_NAME.
        return HomeTabDataManage.getInstance().getTabDataList(getConfigTabName(), tabFragmentDataList);
    }

    // 直接从服务端配置中获取 Tab 数据，顺序与配置中的相同
    @Override
    protected List<TabFragmentData> getServiceConfigFragmentDataList() {
        return HomeTabDataManage.getInstance().getServiceConfigTabDataList(getConfigTabName());
    }

    @Override
    protected String getConfigTabName() {
        return HomeTabDataManage.TAB_CONFIG_LIVEWALLPAPER_NAME;
    }

}
