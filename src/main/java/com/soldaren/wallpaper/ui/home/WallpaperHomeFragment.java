/*
 * Supplies the home screen's image tab by filling in BaseHomeFragment's hooks. The default tab
 * list comes from HomeTabDataManage's wallpaper defaults and is passed with the config tab name to
 * getTabDataList. Server-configured tabs are looked up under that same name. The page also turns
 * on the search bar and the tab underline.
 */
package com.soldaren.wallpaper.ui.home;

import android.os.Bundle;

import com.soldaren.wallpaper.model.SimpleMainTabFragmentData;
import com.soldaren.wallpaper.model.TabFragmentData;

import java.util.List;

/**
 * 首页中的图片标签页Fragment
 */
public class WallpaperHomeFragment extends BaseHomeFragment{
    private static final String logTag = "WallpaperHomeFragment";

    public static WallpaperHomeFragment newInstance(){
        Bundle args = new Bundle();
        WallpaperHomeFragment fragment = new WallpaperHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected List<TabFragmentData> createDefaultFragmentDataList() {
        List<SimpleMainTabFragmentData> simpleMainTabFragmentDataList=
                HomeTabDataManage.getInstance().createWallpaperDefaultTabDataList();
        // The default wallpaper tab list is handed over together with the tab name, so the manager
        // can match it against the entry for this page.
        return HomeTabDataManage.getInstance().getTabDataList(getConfigTabName(),
                simpleMainTabFragmentDataList);
    }

    @Override
    protected List<TabFragmentData> getServiceConfigFragmentDataList() {
        return HomeTabDataManage.getInstance().getServiceConfigTabDataList(getConfigTabName());
    }

    @Override
    protected String getConfigTabName() {
        // This one name keys both the default lookup and the service-config lookup, so changing it
        // changes both.
        return "图片";
    }

    @Override
    protected boolean isShowSearchBar() {
        return true;
    }

    @Override
    protected boolean isShowTabUnderLine() {
        return true;
    }
}
