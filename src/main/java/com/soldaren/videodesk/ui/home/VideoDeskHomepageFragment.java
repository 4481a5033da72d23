/*
 * A tabbed home screen built on BaseHomeFragment and configured only through the arguments set by
 * newInstance: whether to show the search bar, and which server-configured tab group to use. The
 * group name falls back to HomeTabDataManage.TAB_CONFIG_LIVEWALLPAPER_NAME, and both the default
 * and the server tab lists are looked up under it.
 */
package com.soldaren.videodesk.ui.home;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.soldaren.wallpaper.model.SimpleMainTabFragmentData;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.wallpaper.ui.home.BaseHomeFragment;
import com.soldaren.wallpaper.ui.home.HomeTabDataManage;

import java.util.List;

/**
 * 视频桌面 app 的首页：带 tab 的视频列表，tab 来自服务端配置中名为 tabName 的分组，
 * 没有配置时使用默认的视频 tab。
 */
public class VideoDeskHomepageFragment extends BaseHomeFragment {
    private static final String KEY_SHOW_SEARCH_BAR = "key_show_search_bar";
    private static final String KEY_TAB_NAME = "key_tab_name";

    /**
     * The options go into the arguments Bundle so they survive when the system recreates the
     * fragment.
     */
    @NonNull
    public static VideoDeskHomepageFragment newInstance(boolean showSearchBar, String tabName) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_SHOW_SEARCH_BAR, showSearchBar);
        args.putString(KEY_TAB_NAME, tabName);

        VideoDeskHomepageFragment fragment = new VideoDeskHomepageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isShowSearchBar() {
        // Without arguments the search bar is hidden; with arguments but no stored flag it is
        // shown.
        return getArguments() != null && getArguments().getBoolean(KEY_SHOW_SEARCH_BAR, true);
    }

    @Override
    protected boolean isShowTabUnderLine() {
        return true;
    }

    @Override
    protected List<TabFragmentData> createDefaultFragmentDataList() {
        List<SimpleMainTabFragmentData> tabFragmentDataList = HomeTabDataManage.getInstance().createLiveDefaultTabDataList();
        return HomeTabDataManage.getInstance().getTabDataList(getConfigTabName(), tabFragmentDataList);
    }

    @Override
    protected List<TabFragmentData> getServiceConfigFragmentDataList() {
        return HomeTabDataManage.getInstance().getServiceConfigTabDataList(getConfigTabName());
    }

    @Override
    protected String getConfigTabName() {
        // A null tabName given to newInstance takes the same fallback as missing arguments.
        String tabName = getArguments() == null ? null : getArguments().getString(KEY_TAB_NAME);
        return tabName == null ? HomeTabDataManage.TAB_CONFIG_LIVEWALLPAPER_NAME : tabName;
    }
}
