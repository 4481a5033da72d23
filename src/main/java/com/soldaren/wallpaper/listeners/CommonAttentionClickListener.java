/*
 * Sends an add-attention request for the clicked user id. On success, and only if the user is
 * logged in, it adds the returned data to the logged-in user's attention list cached in
 * WallpaperListManager, shows a toast and forwards the result to an optional callback with the
 * item position. On failure it shows the server message, or a default text when that is empty, and
 * forwards the failure.
 */
package com.soldaren.wallpaper.listeners;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.UserAttentionList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.UserAttentionData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

public class CommonAttentionClickListener implements IAttentionClickListener {

    /**
     * Optional; when null, results are shown only as toasts.
     */
    private RequestCallback<UserAttentionData> callback;

    @Override
    public void onAttentionClick(final int uid, final int position) {
        AppDepend.Ins.provideDataManager().addUserAttention(uid).enqueue(new HttpCallback<UserAttentionData>() {
            @Override
            public void onSuccess(ApiResponse<UserAttentionData> response) {
                UserData myUserData;
                UserAttentionList userAttentionList;

                // If the user is not logged in when the response arrives, only a login hint is
                // shown, and neither the list nor the callback is updated.
                if (!WallpaperLoginUtils.getInstance().isLogin()) {
                    ToastUtil.showShort("登录后才能关注哦");
                    return;
                }

                myUserData = WallpaperLoginUtils.getInstance().getUserData();
                // Type 1 with suid 12 reads the entry "1_12". The utoken is used only if this call
                // creates the entry.
                userAttentionList = WallpaperListManager.getInstance().
                        getUserAttentionList(1,
                                myUserData.getSuid(), myUserData.getUtoken());

                // 更新关注用户列表
                if (userAttentionList.getListSize() == 0) {
                    // An empty in-memory list is loaded through readCache first, so the new entry
                    // is added to the stored entries.
                    userAttentionList.readCache();
                }

                userAttentionList.addData(response.getData());
                ToastUtil.showShort("关注成功！");
                if (callback != null) {
                    callback.onSuccess(response.getData(), position);
                }
            }

            @Override
            public void onFail(String msg, int code) {
                if (!StringUtils.isEmpty(msg)) {
                    ToastUtil.showShort(msg);
                } else {
                    ToastUtil.showShort("关注失败");
                }
                if (callback != null) {
                    // Passes uid as well as position, so the caller can tell which user's request
                    // failed.
                    callback.onFail(msg, code, uid, position);
                }
            }
        });
    }

    public CommonAttentionClickListener setRequestCallback(RequestCallback<UserAttentionData> callback) {
        this.callback = callback;
        return this;
    }

    public interface RequestCallback<T> {
        void onSuccess(T result, int position);

        void onFail(String msg, int code, int uid, int position);
    }
}
