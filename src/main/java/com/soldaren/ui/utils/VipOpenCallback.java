package com.soldaren.ui.utils;

import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ui.cailing.MelnodexVipDialog;
import com.soldaren.util.widget.MelnodexAlertDialog;

/**
 * Runs after MelnodexVipDialog reports opening. Only when diyOnly is true does it ask whether to set
 * the ring, and confirming orders it with override true.
 */
class VipOpenCallback implements MelnodexVipDialog.OpenVipCallback {
    final RingListAdapter adapter;
    final RingData data;
    final UserInfo info;

    VipOpenCallback(RingListAdapter adapter, RingData data, UserInfo info) {
        this.adapter = adapter;
        this.data = data;
        this.info = info;
    }

    @Override
    public void OnOpenVip(boolean diyOnly) {
        if (diyOnly) {
            new MelnodexAlertDialog.Builder(adapter.activity)
                    .setMessage("多多会员业务已成功受理，正在为您开通。 是否设置 《" + data.name + "》 为您的当前彩铃？")
                    .setPositiveButton("确定", new SetRingConfirmListener(this))
                    .setNegativeButton("取消", null)
                    .create().show();
        }
    }
}
