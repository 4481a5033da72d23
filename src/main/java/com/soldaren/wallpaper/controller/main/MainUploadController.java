/*
 * Shows a bottom popup of upload choices and routes each choice to its flow: plain upload,
 * picture-to-video slide, or DIY video template. Only one popup is held at a time. upload
 * dismisses any popup still showing before building a new one, and the popup's dismiss listener
 * clears the field. The plain upload path checks login first. A user who is not logged in gets a
 * login popup, and the button chosen there leads to QQ or WeChat login or straight on; each of
 * those paths ends at the upload entrance screen.
 */
package com.soldaren.wallpaper.controller.main;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.melnodex.componentbase.video_template.VideoTemplateComponent;
import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.ui.upload.UploadEntranceActivity;
import com.soldaren.wallpaper.utils.SlideLsboxUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.UploadBottomPopupWindow;
import com.soldaren.wallpaper.view.UserLoginPopup;

public class MainUploadController {

    /**
     * Holds the current popup, or null when none is open; it is cleared by destory and by the
     * popup's own dismiss listener.
     */
    private UploadBottomPopupWindow popupWindow = null;
    public void destory() {
        // The isShowing check avoids dismissing a window that is already off screen.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

    /**
     * 当用户点击上传按钮时，弹出上传选择框，让用户选择
     */
    public void upload(Activity activity) {

        // Dismissing here fires the old popup's dismiss listener, which nulls the field before it
        // is reassigned below.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        popupWindow = new UploadBottomPopupWindow.Builder(activity)
                .showAETemp(VideoTemplateComponent.Ins.service().showAETemp())
                .setOnUploadClickListener(dlg -> {
                    // Each option logs its click and retention events, runs its action, then
                    // dismisses the dialog itself.
                    UmengEvent.logMainClick("底部上传-上传");
                    UmengEvent.logSlideRetention("底部上传-上传");
                    uploadClick(activity);
                    dlg.dismiss();
                }).setOnSlideClickListener(dlg -> {
                    UmengEvent.logMainClick("底部上传-图片生成视频");
                    UmengEvent.logSlideRetention("底部上传-图片生成视频");
                    // The slide flow waits on a readiness check; SlideRecordReadyListener decides
                    // whether to open the record screen once ready.
                    SlideLsboxUtils.Ins.checkAETempReady(activity, new SlideRecordReadyListener(this, activity));
                    dlg.dismiss();
        }).setOnAETempClickListener(dlg -> {
            UmengEvent.logMainClick("底部上传-DIY小视频");
            UmengEvent.logAETempMainBottomClick();
            VideoTemplateComponent.Ins.service().startAETempActivity(activity);
            dlg.dismiss();
        }).setOnDismissListener(()-> {
            // Runs on every dismiss, including those triggered by the options, so a closed popup
            // is never kept.
            popupWindow = null;
        }).build();

        popupWindow.show();
    }

    public void uploadClick(Activity activity) {
        StatisticsHelper.onEvent(activity, "UPLOAD_CLICK_UPLOAD");
        // A logged-in user goes straight to the upload entrance; any other user sees a login popup
        // centred over the activity's content view.
        if (!WallpaperLoginUtils.getInstance().isLogin()) {
            StatisticsHelper.onEvent(activity, "UPLOAD_CLICK_UPLOAD_UNLOGIN");
            UserLoginPopup loginPopup = new UserLoginPopup(activity);
            loginPopup.showAtLocation((View) activity.findViewById(android.R.id.content),
                    Gravity.CENTER, 0, 0);
            loginPopup.setOnDismissListener(() -> {
                // The choice is read only after the popup closes; a click ID matching none of the
                // cases starts nothing.
                switch (loginPopup.getClilckID()) {
                    case R.id.login_by_qq:
                        loginAndUpload(activity, ShareMedia.QQ);
                        break;
                    case R.id.login_by_wechat:
                        loginAndUpload(activity, ShareMedia.WEIXIN);
                        break;
                    case R.id.no_login:
                        UploadEntranceActivity.start(activity, null, true);
                        break;
                }
            });
        } else {
            StatisticsHelper.onEvent(activity, "UPLOAD_CLICK_UPLOAD_LOGIN");
            UploadEntranceActivity.start(activity, null, true);
        }
    }

    private void loginAndUpload(Activity activity, ShareMedia media) {
        // The progress dialog opens before login starts and is closed in the success callback,
        // which then opens the upload entrance.
        WallpaperLoginUtils.showLoginDialog(activity);
        WallpaperLoginUtils.getInstance().login(activity, media,
                new WallpaperLoginUtils.OnLoginListener() {
                    @Override
                    protected void onLoginSuccess() {
                        WallpaperLoginUtils.closeLoginDialog();
                        StatisticsHelper.onEvent(activity, "UPLOAD_LOGIN_SUCCESS");
                        UploadEntranceActivity.start(activity, null, true);
                    }
                });
    }
}
