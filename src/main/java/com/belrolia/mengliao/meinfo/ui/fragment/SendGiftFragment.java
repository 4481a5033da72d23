/*
 * Sent-gifts list: request asks MeinfoApi for the user's sent gifts, passing the parent's callback
 * and the sig from the hosting activity.
 */
package com.belrolia.mengliao.meinfo.ui.fragment;

import android.support.v4.app.Fragment;

import com.belrolia.mengliao.commonUtils.GlobalConfig;
import com.belrolia.mengliao.meinfo.MeinfoApi;
import com.zhy.http.okhttp.callback.StringCallback;

/**
 * 送出的礼物，取第一页
 */
public class SendGiftFragment extends GiftListFragment {
    private static final String PAGE_SIZE = "50";

    public Fragment newInstance() {
        return new SendGiftFragment();
    }

    @Override
    protected void request(StringCallback callback) {
        // Page size and page number go to the server as strings; only page "1" is requested, so
        // the list shows just the first page of this size.
        MeinfoApi.getInstance().getSendRecentgift(callback, GlobalConfig.getSig(mParentActivity), PAGE_SIZE, "1");
    }
}
