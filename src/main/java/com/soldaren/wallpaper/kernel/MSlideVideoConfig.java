/*
 * Answers the slide-video component's configuration calls by passing them to app helpers (storage
 * folders, image loading, reward ads, SDK setup), and handles a finished recording.
 * onVideoRecordComplete asks the media scanner to index the file, adds a VideoData made by
 * buildVideoData to the user-made list, then shows a popup with upload, share, view and close
 * buttons. Upload goes through handleUploadClick: a logged-in user goes straight to
 * UploadEntranceActivity, while anyone else first sees a login popup, and loginAndUpload shows the
 * finish popup again on cancel or failure. Every route that opens the upload or user-made screen
 * also finishes the calling activity.
 */
package com.soldaren.wallpaper.kernel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnodex.componentbase.slidevideo.config.ISlideVideoConfig;
import com.melnodex.componentbase.video_template.config.OnRewardVerifyListener;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.view.CenterPopupWindow;
import com.soldaren.common.utils.CacheUtil;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.cache.EExternalCacheDir;
import com.soldaren.wallpaper.cache.EExternalFileDir;
import com.soldaren.wallpaper.list.UserMadeList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.ui.SlideSelectMusicActivity;
import com.soldaren.wallpaper.ui.upload.UploadEntranceActivity;
import com.soldaren.wallpaper.user.UserMadeActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;
import com.soldaren.wallpaper.utils.SlideLsboxUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;
import com.soldaren.wallpaper.utils.advertisement.rewardad.WallpaperddRewardAd;
import com.soldaren.wallpaper.view.UserLoginPopup;

import java.io.File;
import java.util.Date;

public class MSlideVideoConfig implements ISlideVideoConfig {
    @Override
    public boolean isShowSlideVideoAd() {
        // This method and checkShowRewardAd both pass 1002, so they always refer to the same
        // reward ad setting; change both together.
        return WallpaperddRewardAd.isShowRewardAd(1002);
    }

    @Override
    public boolean checkShowRewardAd(Activity activity, OnRewardVerifyListener verifyListener) {
        return WallpaperddRewardAd.checkShowRewardAd(activity, 1002, verifyListener);
    }

    @Override
    public String getSlideRecordDir() {
        // Recordings go into a cache folder (RECORD), while getUserSlideDir below uses a files
        // folder (USER_SLIDE); the two come from different DirManager lookups.
        return DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.RECORD);
    }

    @Override
    public String getUserSlideDir() {
        return DirManager.getInstance().getExternalFileDir(EExternalFileDir.USER_SLIDE);
    }

    @Override
    public void startSlideSelectMusicActivity(Activity activity, int requestCode) {
        SlideSelectMusicActivity.startForResult(activity, requestCode);
    }

    @Override
    public String generateSlideVideoName(String songName, int songDuration, String extra) {
        return CommonUtils.generateSlideVideoName(songName, songDuration, extra);
    }

    @Override
    public boolean initLanSongSDK() {
        return SlideLsboxUtils.initSDK();
    }

    @Override
    public void displayImage(String url, ImageView imageView) {
        ImageLoaderUtil.displayListImage(url, imageView);
    }

    @Override
    public Bitmap loadImageSync(String url) {
        return ImageLoaderUtil.loadImageSync(url);
    }

    @Override
    public File findImageInCache(String uri) {
        return ImageLoaderUtil.findInCache(uri);
    }

    /**
     * The requestCode argument is passed on, through every path, as buildVideoData's third
     * parameter, where it is stored as videoData.duration.
     */
    @Override
    public void onVideoRecordComplete(Activity activity, String path, String finalUrl, int requestCode) {
        //触发媒体扫描
        CommonUtils.sysMediaScanVideo(path);
        //加入到本地我的作品列表
        UserMadeList list = (UserMadeList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_MADE_LIST);
        // The cast requires that the list registered under LID_USER_MADE_LIST is a UserMadeList;
        // any other type throws ClassCastException before the popup is shown.
        list.addData(buildVideoData(path, finalUrl, requestCode), false);

        showRecordFinishDialog(activity, path, finalUrl, requestCode);
    }

    private void showRecordFinishDialog(Activity activity, String path, String finalUrl, int requestCode) {
        // Without a window there is no decor view to inflate against, so the method returns with
        // no popup, although the list entry has already been added.
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        // The decor view is passed as parent only to supply layout parameters; attachToRoot false
        // keeps the view out of it, and the popup shows it instead.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.wallpaperdd_dialog_slide_record_finish, (ViewGroup) activity.getWindow().getDecorView(), false);
        CenterPopupWindow popup = new CenterPopupWindow.Builder(activity)
                .setContentView(contentView).build();
        // The popup is passed along so the upload path can hide it and later show it again if
        // login is cancelled or fails.
        contentView.findViewById(R.id.upload_fl).setOnClickListener((v) -> {
            handleUploadClick(activity, popup, path, finalUrl, requestCode);
        });
        contentView.findViewById(R.id.share_fl).setOnClickListener((v) -> {
            // Sharing logs the click and leaves the popup and the activity open, unlike the upload
            // and view buttons.
            UmengEvent.logSlidePreviewClick("\u5f55\u5236\u5b8c\u6210-\u5206\u4eab");
            WallpaperShareUtils.shareLocalVideo(activity, path, BaseApplicatoin.getContext().getResources().getString(R.string.wallpaperdd_text_share_video_message));
        });
        contentView.findViewById(R.id.close_iv).setOnClickListener((v) -> {
            if (popup != null) {
                popup.dismiss();
            }
        });
        // Viewing opens the user-made screen, closes the popup and finishes the recording
        // activity, so Back does not return to it.
        contentView.findViewById(R.id.look_fl).setOnClickListener((v) -> {
            UmengEvent.logSlidePreviewClick("\u5f55\u5236\u5b8c\u6210-\u67e5\u770b");
            UserMadeActivity.start(activity);
            if (popup != null) {
                popup.dismiss();
            }
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        });
        popup.show();
    }

    private void handleUploadClick(Activity activity, CenterPopupWindow popupWindow, String path, String finalUrl, int requestCode) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        // The finish popup is hidden first so the login popup appears alone; the cancel paths
        // check isShowing before showing it again.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        StatisticsHelper.onEvent(activity, "UPLOAD_CLICK_UPLOAD");
        if (!WallpaperLoginUtils.getInstance().isLogin()) {
            StatisticsHelper.onEvent(activity, "UPLOAD_CLICK_UPLOAD_UNLOGIN");
            //用户未登录时，弹出登录选择框
            UserLoginPopup userLoginPopup = new UserLoginPopup(activity);
            userLoginPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            // The choice is read only after the login popup is dismissed, from the id of the
            // control clicked in it.
            userLoginPopup.setOnDismissListener(() -> {
                switch (userLoginPopup.getClilckID()) {
                    case R.id.login_by_qq:
                        //登录QQ
                        loginAndUpload(activity, popupWindow, ShareMedia.QQ, path, finalUrl, requestCode);
                        break;

                    case R.id.login_by_wechat:
                        //登录微信
                        loginAndUpload(activity, popupWindow, ShareMedia.WEIXIN, path,  finalUrl, requestCode);
                        break;

                    // Skipping login still opens the upload screen, with the same event names as
                    // the logged-in path below.
                    case R.id.no_login:
                        //暂不登录
                        StatisticsHelper.onEvent(activity, "UPLOAD_CLICK_UPLOAD_LOGIN");
                        UmengEvent.logSlidePreviewClick("\u5f55\u5236\u5b8c\u6210-\u4e0a\u4f20");
                        UploadEntranceActivity.start(activity, buildVideoData(path, finalUrl, requestCode), true);
                        if (!activity.isFinishing()) {
                            activity.finish();
                        }
                        break;

                    // Any other id, for example closing without pressing one of the three buttons,
                    // shows the finish popup again, but only while the activity is alive and the
                    // popup is hidden.
                    default:
                        //用户取消登录，重新显示录制完成弹窗
                        if (!activity.isFinishing() && popupWindow != null && !popupWindow.isShowing()) {
                            popupWindow.show();
                        }
                        break;
                }
            });
            // Returning here keeps the direct upload below from running while the login popup is
            // still open.
            return;
        }

        StatisticsHelper.onEvent(activity, "UPLOAD_CLICK_UPLOAD_LOGIN");
        UmengEvent.logSlidePreviewClick("\u5f55\u5236\u5b8c\u6210-\u4e0a\u4f20");
        UploadEntranceActivity.start(activity, buildVideoData(path, finalUrl, requestCode), true);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    private void loginAndUpload(Activity activity, CenterPopupWindow popupWindow, ShareMedia shareMedia, String path, String finalUrl, int requestCode) {
        // The login dialog is shown before login starts; on success it is closed explicitly before
        // moving on.
        WallpaperLoginUtils.showLoginDialog(activity);
        WallpaperLoginUtils.getInstance().login(activity, shareMedia, new WallpaperLoginUtils.OnLoginListener() {
            @Override
            protected void onLoginSuccess() {
                WallpaperLoginUtils.closeLoginDialog();
                StatisticsHelper.onEvent(activity, "UPLOAD_LOGIN_SUCCESS");
                UmengEvent.logSlidePreviewClick("\u5f55\u5236\u5b8c\u6210-\u4e0a\u4f20");
                // The VideoData is rebuilt after a successful login, and buildVideoData reads
                // login state when it is called, so the user fields now come from the newly
                // logged-in account.
                UploadEntranceActivity.start(activity, buildVideoData(path, finalUrl, requestCode), true);
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }

            @Override
            protected void onCancel() {
                super.onCancel();
                if (!activity.isFinishing() && popupWindow != null && !popupWindow.isShowing()) {
                    popupWindow.show();
                }
            }

            @Override
            protected void onLoginFailed(String msg) {
                super.onLoginFailed(msg);
                if (!activity.isFinishing() && popupWindow != null && !popupWindow.isShowing()) {
                    popupWindow.show();
                }
            }
        });
    }

    /**
     * The third parameter receives the caller's requestCode and becomes duration; thumb_url
     * receives finalUrl and is used as a local file path for the thumbnail copy.
     */
    private VideoData buildVideoData(String path, String thumb_url, int duration) {
        VideoData videoData = new VideoData();
        videoData.setDataid(CacheUtil.generateLocalDataID(path));
        videoData.setName("");
        videoData.path = path;
        // For a local recording, url and preview_url both point at the file path itself.
        videoData.url = videoData.path;
        videoData.preview_url = videoData.path;

        String thumbFolderPath = DirManager.getInstance().getExternalFileDir(EExternalFileDir.VIDEO_THUMB);
        // The thumbnail path is built by plain string joining, so thumbFolderPath must end with a
        // path separator for the file to land inside the folder.
        String destFileName = CacheUtil.generateCacheKey(thumb_url, false);
        // There are three outcomes: an existing copy is reused; a new copy is made and used; or,
        // if the copy fails, the original thumb_url is kept.
        if (!FileUtil.fileExists(thumbFolderPath + destFileName)) {
            File srcFile = new File(thumb_url);
            File destFile = new File(thumbFolderPath + destFileName);
            if (FileUtil.fileCopy(srcFile, destFile)) {
                videoData.thumb_url = thumbFolderPath + destFileName;
            } else {
                videoData.thumb_url = thumb_url;
            }
        } else {
            videoData.thumb_url = thumbFolderPath + destFileName;
        }
        videoData.duration = duration;

        // User fields are filled only when logged in; otherwise they keep whatever defaults
        // VideoData has.
        if (WallpaperLoginUtils.getInstance().isLogin()) {
            UserData userData = WallpaperLoginUtils.getInstance().getUserData();
            videoData.suid = userData.getSuid();
            videoData.user_pic_url = userData.getPic();
            videoData.uname = userData.getName();
            videoData.user_token = userData.getUtoken();
        }

        videoData.user_id = CommonUtils.getUserID();
        videoData.upload_date = DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()).toString();
        // The size is narrowed to int, so a size beyond Integer.MAX_VALUE does not fit in the
        // field.
        videoData.size_in_byte = (int) FileUtil.getDirSize(path);
        videoData.has_sound = true; //默认都有声音
        videoData.webp_url = "";
        videoData.intro = "";
        videoData.from = "slide";

        // A newly recorded local item starts with every counter at zero and no hot comment.
        videoData.isnew = 0;  //不是最新
        videoData.category = 0;
        videoData.view_count = 0;
        videoData.downnum = 0;
        videoData.sharenum = 0;
        videoData.set_count = 0;
        videoData.commentnum = 0;
        videoData.praisenum = 0;
        videoData.dissnum = 0;
        videoData.hotcmt = null;
        videoData._id = 0L;

        return videoData;
    }
}
