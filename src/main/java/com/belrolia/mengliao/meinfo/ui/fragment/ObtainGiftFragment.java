/*
 * Supplies the received-gifts request to the shared gift list: the parent GiftListFragment hands
 * in its callback, and request forwards it to MeinfoApi with the sig read from the hosting
 * activity.
 */
package com.belrolia.mengliao.meinfo.ui.fragment;

import android.support.v4.app.Fragment;

import com.belrolia.mengliao.commonUtils.GlobalConfig;
import com.belrolia.mengliao.meinfo.MeinfoApi;
import com.zhy.http.okhttp.callback.StringCallback;

/**
 * 收到的礼物
 */
public class ObtainGiftFragment extends GiftListFragment {

    public Fragment newInstance() {
        return new ObtainGiftFragment();
    }

    @Override
    protected void request(StringCallback callback) {
        MeinfoApi.getInstance().getObtainRecentgift(callback, GlobalConfig.getSig(mParentActivity));
    }
}
