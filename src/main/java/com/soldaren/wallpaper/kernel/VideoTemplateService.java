/*
 * Implements the video template component's configuration by delegating to this app. Directories
 * come from DirManager, network and stored-value calls go to AppDepend's API, ads come from the
 * app's native and reward ad classes, and image or music picking opens the app's own activities.
 * After a video is made, onVideoMade scans the file, adds a VideoData built from it to the
 * user-made list, and shows a finish popup. Its upload button uploads at once for a logged-in user
 * or offers login. QQ or WeChat login goes through LoginShareCallback, which starts the upload on
 * success and reshows the popup otherwise.
 */
package com.soldaren.wallpaper.kernel;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.componentbase.video_template.config.IPraiseAndDissClickListener;
import com.melnodex.componentbase.video_template.config.ISelectPicPopupWindow;
import com.melnodex.componentbase.video_template.config.IVideoTemplateConfig;
import com.melnodex.componentbase.video_template.config.OnRewardVerifyListener;
import com.soldaren.common.net.Call;
import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.view.CenterPopupWindow;
import com.soldaren.common.utils.CacheUtil;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.cache.EExternalCacheDir;
import com.soldaren.wallpaper.cache.EExternalFileDir;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.UserMadeList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.slide.SlideSelectMusicActivity;
import com.soldaren.wallpaper.ui.local.LocalDataActivity;
import com.soldaren.wallpaper.ui.local.LocalDataOption;
import com.soldaren.wallpaper.ui.upload.UploadEntranceActivity;
import com.soldaren.wallpaper.user.UserMadeActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddImageNativeAd;
import com.soldaren.wallpaper.utils.advertisement.rewardad.WallpaperddRewardAd;
import com.soldaren.wallpaper.view.SelectPicPopupWindow;
import com.soldaren.wallpaper.view.UserLoginPopup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VideoTemplateService implements IVideoTemplateConfig {
    @Override
    public int getStoredValue() {
        return AppDepend.Ins.getApi().getStoredValue();
    }

    @Override
    public String getAeTemplateWorkDir() {
        // The work, cache and template directories all resolve to the same AE_TEMPLATE cache
        // directory, so a file written through one is found through the others.
        return DirManager.getInstance().getCacheDir(EExternalCacheDir.AE_TEMPLATE);
    }

    @Override
    public String getAeTemplateCacheDir() {
        return DirManager.getInstance().getCacheDir(EExternalCacheDir.AE_TEMPLATE);
    }

    @Override
    public String getImageCacheDir() {
        return DirManager.getInstance().getCacheDir(EExternalCacheDir.IMAGE);
    }

    @Override
    public String getAeTemplateDir() {
        return DirManager.getInstance().getCacheDir(EExternalCacheDir.AE_TEMPLATE);
    }

    @Override
    public String getFontDir() {
        return DirManager.getInstance().getCacheDir(EExternalCacheDir.FONT);
    }

    @Override
    public String getUserSlideDir() {
        // User slides go in a files directory, unlike the other directories here, which are cache
        // directories.
        return DirManager.getInstance().getFileDir(EExternalFileDir.USER_SLIDE);
    }

    @Override
    public int getStubDrawableId() {
        return R.drawable.wallpaperdd_ic_stub;
    }

    @Override
    public Call<byte[]> fetchList(int index, int count, int catid, int order) {
        return AppDepend.Ins.getApi().fetchList(index, count, catid, order);
    }

    @Override
    public Call<byte[]> fetchListByKey(int index, int count, int catid, String extra) {
        return AppDepend.Ins.getApi().fetchListByKey(index, count, catid, extra);
    }

    @Override
    public Call<Void> reportById(String id) {
        return AppDepend.Ins.getApi().reportById(id);
    }

    @Override
    public Call<Void> reportDownload(String id, int download, String source) {
        return AppDepend.Ins.getApi().reportDownload(id, download, source);
    }

    @Override
    public void prepareDirs() {
        DirManager.getInstance().prepareDirs();
    }

    @Override
    public void setStoredValue(int value) {
        AppDepend.Ins.getApi().setStoredValue(value);
    }

    @Override
    public IAdapterNativeAd createNativeAd(String tag) {
        return new WallpaperddImageNativeAd(tag);
    }

    @Override
    public boolean isRewardAdEnabled() {
        // showRewardAd passes the same id, 1003, so the enabled check and the ad that is shown
        // must change together.
        return WallpaperddRewardAd.isEnabled(1003);
    }

    @Override
    public Call<Void> reportWithFrom(int type, int id, String from) {
        return AppDepend.Ins.getApi().reportWithFrom(type, id, from);
    }

    @Override
    public Call<Void> reportView(int type, int id) {
        return AppDepend.Ins.getApi().reportView(type, id);
    }

    @Override
    public Call<Void> reportUse(int type, int id) {
        return AppDepend.Ins.getApi().reportUse(type, id);
    }

    @Override
    public Call<Void> reportShare(int type, int id) {
        return AppDepend.Ins.getApi().reportShare(type, id);
    }

    @Override
    public Call<Void> praiseOrDiss(IPraiseAndDissClickListener.TYPE type, IPraiseAndDissClickListener.RES res, int op, int id) {
        // Converts the component's enums to the app's enums by constant name. valueOf throws
        // IllegalArgumentException for a name with no match.
        return AppDepend.Ins.getApi().praiseOrDiss(com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener.TYPE.valueOf(type.name()),
                com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener.RES.valueOf(res.name()), op, id);
    }

    @Override
    public ISelectPicPopupWindow createSelectPicPopupWindow(Fragment fragment) {
        return new SelectPicPopupWindow.Builder(fragment).build();
    }

    @Override
    public List<String> getSelectedUrls(Intent data) {
        // A null intent gives null. An intent without the extra gives an empty list.
        if (data == null) {
            return null;
        }

        List<String> list = new ArrayList<>();
        ArrayList<BaseData> arrayList = data.getParcelableArrayListExtra("key_select_datas");
        if (arrayList != null) {
            // Only WallpaperData entries add a URL; other BaseData types are skipped, so the list
            // can be shorter than the selection.
            for (BaseData baseData : arrayList) {
                if (baseData instanceof WallpaperData) {
                    list.add(((WallpaperData) baseData).url);
                }
            }
        }

        return list;
    }

    @Override
    public void selectLocalImages(Activity activity, int index, int requestCode) {
        if (activity == null) {
            return;
        }

        // Opens the local picker in multi-select mode, capped at 253 items, starting from the
        // given index.
        LocalDataActivity.startForResult(activity, requestCode, new LocalDataOption()
            .setPageType(LocalDataOption.EPageType.SELECT)
            .setLimit(253)
            .setIndex(index)
            .setMultiSelect(true)
        );
    }

    @Override
    public void selectMusic(Fragment fragment, int index) {
        SlideSelectMusicActivity.startFromFragment(fragment, index);
    }

    @Override
    public void onVideoMade(Activity activity, int index, int id, String title, String intro, int duration, boolean has_sound, int width, int height) {
        // Here intro is the path of the made video. It is scanned, stored as the item's path and
        // URLs, and carried into the finish popup.
        CommonUtils.scanFile(intro);

        // Looks up list 999999988 and casts it; a list of another type would throw
        // ClassCastException here.
        UserMadeList userMadeList = (UserMadeList) WallpaperListManager.getInstance().getList(999999988);
        VideoData videoData = createVideoData(intro, duration, has_sound);
        userMadeList.addData(videoData, false);

        showRecordFinishDialog(activity, id, intro, duration, has_sound);
    }

    /**
     * Builds a local VideoData for the file. The id is the path's cache key, the path fills every
     * URL field, and the thumbnail path is derived from it. User fields are set only when logged
     * in, counters start at zero, and the source is "videopattern".
     */
    private VideoData createVideoData(String intro, int duration, boolean hasSound) {
        VideoData data = new VideoData();
        data.setDataid(CacheUtil.getCacheKey(intro));
        data.path = intro;
        data.url = intro;
        data.preview_url = intro;
        data.thumb_url = CommonUtils.getThumbPath(data.url);
        data.duration = duration;

        // When logged out, suid, picture, name and token keep VideoData's defaults.
        if (WallpaperLoginUtils.getInstance().isLogin()) {
            UserData userData = WallpaperLoginUtils.getInstance().getUserData();
            data.suid = userData.getSuid();
            data.user_pic_url = userData.getPic();
            data.uname = userData.getName();
            data.user_token = userData.getUtoken();
        }

        data.user_id = CommonUtils.getUserID();
        // "HH" is a 24-hour field, so 15:04 and 03:04 are written apart.
        data.upload_date = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString();
        // The file size is cast to int, so sizes above Integer.MAX_VALUE bytes do not fit and
        // wrap.
        data.size_in_byte = (int) FileUtil.getFileSize(data.url);
        data.has_sound = hasSound;
        data.webp_url = "";
        data.intro = "";
        data.from = "videopattern";
        data.isnew = 0;
        data.category = 0;
        data.view_count = 0;
        data.downnum = 0;
        data.sharenum = 0;
        data.set_count = 0;
        data.commentnum = 0;
        data.praisenum = 0;
        data.dissnum = 0;
        data.hotcmt = null;
        data._id = 0L;

        return data;
    }

    /**
     * The layout is inflated against the decor view for its layout params but not attached. Each
     * button logs an event with id before acting.
     */
    private void showRecordFinishDialog(Activity activity, int id, String path, int duration, boolean hasSound) {
        View view = LayoutInflater.from(activity).inflate(R.layout.wallpaperdd_dialog_slide_record_finish, (ViewGroup) activity.getWindow().getDecorView(), false);
        CenterPopupWindow window = new CenterPopupWindow.Builder(activity).setContentView(view).build();

        // Upload goes through uploadOrLogin, which dismisses this popup itself. Share leaves it
        // open.
        view.findViewById(R.id.upload_fl).setOnClickListener(v -> uploadOrLogin(activity, id, window, path, duration, hasSound));
        view.findViewById(R.id.share_fl).setOnClickListener(v -> {
            UmengEvent.logRecordFinishShare(id);

            WallpaperShareUtils.shareVideo(activity, path, "分享个视频给你做壁纸吧，希望你喜欢^_^\n");
        });
        view.findViewById(R.id.close_iv).setOnClickListener(v -> {
            UmengEvent.logRecordFinishClose(id);

            if (window != null) {
                window.dismiss();
            }
        });
        view.findViewById(R.id.look_fl).setOnClickListener(v -> {
            UmengEvent.logRecordFinishLook(id);

            UserMadeActivity.start(activity);
            if (window != null) {
                window.dismiss();
            }
        });

        window.show();
    }

    private void uploadOrLogin(Activity activity, int id, CenterPopupWindow window, String path, int duration, boolean hasSound) {
        // Without a window the activity cannot host a popup, so nothing happens.
        if (activity.getWindow() == null) {
            return;
        }
        // The popup is dismissed before login or upload so it can be shown again if login is
        // abandoned.
        if (window != null && window.isShowing()) {
            window.dismiss();
        }

        if (!WallpaperLoginUtils.getInstance().isLogin()) {
            UserLoginPopup userLoginPopup = new UserLoginPopup(activity);
            userLoginPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

            // The choice is read when the login popup closes. no_login starts the upload with flag
            // true, where logged-in paths pass false. QQ or WeChat starts a login. Any other id
            // reshows the finish popup.
            userLoginPopup.setOnDismissListener(() -> {
                switch (userLoginPopup.getClickedId()) {
                    case R.id.no_login:
                        UmengEvent.logRecordFinishUpload(id);

                        UploadEntranceActivity.start(activity, createVideoData(path, duration, hasSound), true);
                        break;
                    case R.id.login_by_qq:
                        loginAndShare(activity, window, id, path, ShareMedia.QQ, duration, hasSound);
                        break;
                    case R.id.login_by_wechat:
                        loginAndShare(activity, window, id, path, ShareMedia.WEIXIN, duration, hasSound);
                        break;
                    default:
                        // These checks keep the popup from showing on a finishing activity or from
                        // being shown twice.
                        if (!activity.isFinishing() && window != null && !window.isShowing()) {
                            window.show();
                        }
                        break;
                }
            });
        } else {
            UmengEvent.logRecordFinishUpload(id);

            UploadEntranceActivity.start(activity, createVideoData(path, duration, hasSound), false);
        }
    }

    /**
     * Carries the upload arguments and the finish popup into the login listener callbacks.
     */
    private static class LoginShareCallback implements WallpaperLoginUtils.ILoginListener {
        private VideoTemplateService service;
        private int id;
        private Activity activity;
        private String path;
        private int duration;
        private boolean hasSound;
        private CenterPopupWindow window;

        LoginShareCallback(VideoTemplateService videoTemplateService, int id, Activity activity, String path, int duration, boolean hasSound, CenterPopupWindow window) {
            this.service = videoTemplateService;
            this.id = id;
            this.activity = activity;
            this.path = path;
            this.duration = duration;
            this.hasSound = hasSound;
            this.window = window;
        }

        @Override
        public void onLoginCompleted(boolean isSuccess, int errorCode, final String errorMsg, String platform, final UserData userData) {
            if (isSuccess) {
                // userData is not read here; createVideoData reads the login state itself when it
                // fills the user fields.
                UmengEvent.logRecordFinishUpload(id);

                UploadEntranceActivity.start(activity, service.createVideoData(path, duration, hasSound), false);
            } else {
                showWindowAgain();
            }
        }

        @Override
        public void onLoginCancel() {
            showWindowAgain();
        }

        @Override
        public void onBind(String platform, boolean isSuccess, int errorCode, String errorMsg, UserData userData) {

        }

        // brings back the record-finish popup when login did not go through
        private void showWindowAgain() {
            // Uses the same guards as the default branch in uploadOrLogin: the activity must not
            // be finishing and the popup must exist but not be showing.
            if (!activity.isFinishing() && window != null && !window.isShowing()) {
                window.show();
            }
        }
    }

    private void loginAndShare(Activity activity, CenterPopupWindow window, int id, String path, ShareMedia shareMedia, int duration, boolean hasSound) {
        WallpaperLoginUtils.prepareLogin(activity);

        WallpaperLoginUtils.getInstance().login(activity, shareMedia, new LoginShareCallback(this, id, activity, path, duration, hasSound, window));
    }

    @Override
    public boolean showRewardAd(Activity activity, OnRewardVerifyListener listener) {
        // Shows the reward ad for id 1003, the same id isRewardAdEnabled checks, and returns its
        // result.
        return WallpaperddRewardAd.show(activity, 1003, listener);
    }
}
