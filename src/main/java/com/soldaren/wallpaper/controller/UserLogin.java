/*
 * Gates an action behind login. login calls the listener at once when already logged in; otherwise
 * it shows a popup and acts on which button closed it. The two third-party buttons run
 * WallpaperLoginUtils.login with ShareMedia.WEIXIN or ShareMedia.QQ and report success only from
 * its onLoginSuccess. The no-login button reports success too, so callers can't tell the two
 * outcomes apart.
 */
package com.soldaren.wallpaper.controller;

import android.app.Activity;
import android.view.Gravity;

import com.soldaren.common.share.ShareMedia;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.UserLoginPopup;

public class UserLogin {

    public interface OnLoginListener {
        /**
         * 登录成功
         */
        void onLoginSuccess();
    }

    /**
     * Holder class so the single instance is built on the first getInstance call, once.
     */
    private static class UserLoginHolder {
        static final UserLogin INSTANCE = new UserLogin();
    }

    public static UserLogin getInstance() {
        return UserLoginHolder.INSTANCE;
    }

    public void login(Activity activity, OnLoginListener loginListener) {
        WallpaperLoginUtils utils = WallpaperLoginUtils.getInstance();
        if (utils.isLogin()) {
            loginListener.onLoginSuccess();
            return;
        }
        UserLoginPopup popup = new UserLoginPopup(activity);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // The choice is read when the popup is dismissed; a click id matching none of the three
        // cases calls nothing.
        popup.setOnDismissListener(() -> {
            switch (popup.getClilckID()) {
                case R.id.login_by_wechat:
                    startThirdPartyLogin(activity, loginListener, ShareMedia.WEIXIN);
                    break;
                case R.id.login_by_qq:
                    startThirdPartyLogin(activity, loginListener, ShareMedia.QQ);
                    break;
                case R.id.no_login:
                    // 不登录时也回调登录成功
                    if (loginListener != null) {
                        loginListener.onLoginSuccess();
                    }
                    break;
            }
        });
    }

    private void startThirdPartyLogin(Activity activity, OnLoginListener loginListener,
                                      ShareMedia shareMedia) {
        // The progress dialog is closed in onLoginSuccess before the caller's listener runs.
        WallpaperLoginUtils.showLoginDialog(activity);
        WallpaperLoginUtils.getInstance().login(activity, shareMedia, new WallpaperLoginUtils.OnLoginListener() {
            @Override
            protected void onLoginSuccess() {
                WallpaperLoginUtils.closeLoginDialog();
                if (loginListener != null) {
                    loginListener.onLoginSuccess();
                }
            }
        });
    }
}
