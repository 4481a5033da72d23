/*
 * Community home tab. Its tab list comes from HomeTabDataManage under the config tab name, falling
 * back to the community default tabs converted through the same name. It keeps the category entry
 * and tab underline hidden and shows the search bar. After each tab bind it shows or hides the
 * upload button by the server config value "hide_upload", with a default of shown.
 */
package com.soldaren.wallpaper.ui.home;

import android.os.Bundle;
import android.view.View;

import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.ConvertUtil;
import com.soldaren.wallpaper.controller.main.MainUploadController;
import com.soldaren.wallpaper.model.SimpleMainTabFragmentData;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.wallpaper.utils.ServerConfig;

import java.util.List;

/**
 * 社区首页
 */

public class CommunityHomeFragment extends BaseHomeFragment {
    private static final String TAG = "CommunityHomeFragment";
    /**
     * Created on the first upload tap and reused for later taps.
     */
    private MainUploadController uploadController;

    /**
     * Attaches an empty arguments bundle; no values are passed in.
     */
    public static CommunityHomeFragment newInstance() {
        Bundle args = new Bundle();
        CommunityHomeFragment fragment = new CommunityHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void bindContentView() {
        // The base bind runs first; the upload button is set up even when the tab list is empty.
        super.bindContentView();
        // 上传
        if (mUploadFloatingBtn != null) {
            // The false default keeps the button visible when convertToBoolean falls back to its
            // default.
            boolean hideUpload = ConvertUtil.convertToBoolean(ServerConfig.getInstance().getConfig("hide_upload"), false);
            if (!hideUpload) {
                mUploadFloatingBtn.setVisibility(View.VISIBLE);
                mUploadFloatingBtn.setOnClickListener(v -> {
                    StatisticsHelper.onEvent(mActivity, "UPLOAD_COMMUNITY_PAGE_CLICK");
                    if (uploadController == null) {
                        uploadController = new MainUploadController();
                    }
                    uploadController.uploadClick(mActivity);
                });
            } else {
                mUploadFloatingBtn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected List<TabFragmentData> createDefaultFragmentDataList() {
        List<SimpleMainTabFragmentData> tabFragmentDataList = HomeTabDataManage.getInstance().createCommunityDefaultTabDataList();
        return HomeTabDataManage.getInstance().getTabDataList(getConfigTabName(), tabFragmentDataList);
    }

    @Override
    protected List<TabFragmentData> getServiceConfigFragmentDataList() {
        return HomeTabDataManage.getInstance().getServiceConfigTabDataList(getConfigTabName());
    }

    @Override
    protected String getConfigTabName() {
        // Key used for both the server lookup and the default tab lookup.
        return "社区";
    }

    @Override
    protected void initTabCategory() {

    }

    @Override
    protected boolean isShowTabUnderLine() {
        return false;
    }

    @Override
    protected boolean isShowSearchBar() {
        return true;
    }
}
