/*
 * Supplies the fallback for every IVideoTemplateConfig method, which AppConfig uses when no config
 * was set. Every method returning a Call gives back a NoDataCall that reports no result. UI hooks
 * either do nothing or show a toast, and the predicates answer false. Directory methods resolve to
 * a video_template folder, under the cache for templates or under the files area for edit records,
 * and create it on demand. The SO version is kept through SPUtil under one fixed key.
 */
package com.melnodex.componentbase.video_template.config;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.net.ApiCode;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.Call;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.utils.SPUtil;
import com.soldaren.common.utils.ToastUtil;

import java.io.File;
import java.util.List;

public class DefaultVideoTemplateConfig implements IVideoTemplateConfig {
    @Override
    public IAdapterNativeAd getTempAdapterNativeAd(String iFlytekPositionId) {
        // No native ad is offered; callers receive null and must handle that.
        return null;
    }

    @Override
    public Call<Void> logAETempSave(int tempId, int source) {
        // Nothing is sent; the returned call reports a CODE_NO_RESULT failure when enqueued or
        // executed, and the other log methods behave the same way.
        return new NoDataCall<>();
    }

    @Override
    public Call<Void> logAETempView(int tempId, int source, String wallpaperId) {
        return new NoDataCall<>();
    }

    @Override
    public Call<Void> logAETempDown(int tempId, int source) {
        return new NoDataCall<>();
    }

    @Override
    public Call<Void> logAETempMix(int tempId, int source) {
        return new NoDataCall<>();
    }

    @Override
    public Call<byte[]> getAETempList(int page, int length, int source, String keyword) {
        // The list fetch yields no bytes: the response body is null, so a caller that decodes it
        // must check the code first.
        return new NoDataCall<>();
    }

    @Override
    public void checkStorageDir() {
        ToastUtil.showLong("not implemented!");
    }

    @Override
    public void startSlideSelectMusicActivity(Fragment fragment, int reqCode) {
        ToastUtil.showLong("not implemented!");
    }

    @Override
    public ISelectPicPopupWindow createSelectPicPopupWindow(Fragment fragment) {
        // The returned window ignores every setter and show/dismiss, so a registered
        // OnSelectListener is never called.
        return new ISelectPicPopupWindow() {
            @Override
            public void setOnSelectListener(OnSelectListener listener) {

            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

            }

            @Override
            public void setNeedCrop(boolean needCrop) {

            }

            @Override
            public void setAspect(int aspectX, int aspectY) {

            }

            @Override
            public void setOutput(int outputX, int outputY) {

            }

            @Override
            public void setUseOwnerAlubm(boolean useOwnerAlubm) {

            }

            @Override
            public void show() {

            }

            @Override
            public void dismiss() {

            }

            @Override
            public boolean isShowing() {
                return false;
            }
        };
    }

    @Override
    public void onVideoEditComplete(Activity activity, int tempId, int sourceId, String templateName,
                                    String path, int width, boolean flag, int height, int duration) {
        ToastUtil.showLong("not implemented!");
    }

    @Override
    public Call<byte[]> getStickerList(int page, int length, int cid, int sn) {
        return new NoDataCall<>();
    }

    @Override
    public String getAETemplateDir() {
        File templateRootDir;
        String state = Environment.getExternalStorageState();
        // When the state is MEDIA_MOUNTED, the app's external cache dir is used; any other state,
        // including null, falls back to the internal cache dir.
        if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
            templateRootDir = BaseApplicatoin.getContext().getExternalCacheDir();
        } else {
            templateRootDir = BaseApplicatoin.getContext().getCacheDir();
        }

        File dir = new File(templateRootDir, "video_template");
        // The folder is created when missing or when a plain file holds that name; the result of
        // mkdirs is ignored and the path is returned either way.
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        // The trailing separator lets callers append a file name directly, e.g. getAETemplateDir()
        // + "a.json".
        return dir.getPath() + File.separator;
    }

    @Override
    public String getAEFontDir() {
        // Fonts, audio, JSON templates and the image cache all share the template folder, so file
        // names across these areas must not collide.
        return getAETemplateDir();
    }

    @Override
    public String getAddAudioTempDir() {
        return getAETemplateDir();
    }

    @Override
    public String getAEJsonTempDir() {
        return getAETemplateDir();
    }

    @Override
    public String getImageCacheDir() {
        return getAETemplateDir();
    }

    @Override
    public boolean isSupport64Abi() {
        return false;
    }

    @Override
    public String getVideoEditRecordDir() {
        File templateRootDir;
        String state = Environment.getExternalStorageState();
        if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
            // This uses the same mount check and folder name as getAETemplateDir, but roots the
            // folder in the files area rather than the cache.
            templateRootDir = BaseApplicatoin.getContext().getExternalFilesDir(null);
        } else {
            templateRootDir = BaseApplicatoin.getContext().getFilesDir();
        }

        File dir = new File(templateRootDir, "video_template");
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir.getPath() + File.separator;
    }

    @Override
    public void selectMultiPic(Activity activity, int maxCount, int reqCode) {

    }

    @Override
    public List<String> getSelectPicList(Intent data) {
        // Returns null rather than an empty list, so callers must null-check before iterating.
        return null;
    }

    @Override
    public boolean isShowRewardAd() {
        return false;
    }

    @Override
    public int getImagePlaceholder() {
        // 0 is never a valid Android resource id, so callers get no placeholder image.
        return 0;
    }

    @Override
    public int getAETempSOVersion() {
        // Reads the same key that setAETempSOVersion writes; 0 comes back until a version has been
        // saved.
        return SPUtil.loadPrefInt(BaseApplicatoin.getContext(), "video_template_aetemp_so_version", 0);
    }

    @Override
    public void setAETempSOVersion(int newVersion) {
        SPUtil.savePrefInt(BaseApplicatoin.getContext(), "video_template_aetemp_so_version", newVersion);
    }

    @Override
    public boolean checkShowRewardAd(Activity activity, OnRewardVerifyListener listener) {
        // Returns false without touching the listener, so none of its callbacks fire.
        return false;
    }

    @Override
    public Call<Void> logClickListItem(String eveid, int id, String name) {
        return new NoDataCall<>();
    }

    @Override
    public Call<Void> logClickListItem(String eveId) {
        return new NoDataCall<>();
    }

    @Override
    public Call<Void> logPraiseAndDiss(IPraiseAndDissClickListener.TYPE type,
                                       IPraiseAndDissClickListener.RES res, int resId, int praiseOrDiss) {
        return new NoDataCall<>();
    }

    /**
     * A Call that does no work: it reports ApiCode.CODE_NO_RESULT with a fixed message, through
     * the callback for enqueue or as the response for execute.
     */
    class NoDataCall<T> implements Call<T> {
        @Override
        public void enqueue(HttpCallback<T> callback) {
            // A null callback makes enqueue a no-op; otherwise the failure is delivered at once on
            // the calling thread.
            if (callback != null) {
                callback.onFail("没有数据", ApiCode.CODE_NO_RESULT);
            }
        }

        @Override
        public ApiResponse<T> execute() {
            return new ApiResponse<T>(ApiCode.CODE_NO_RESULT, "没有数据", null);
        }

        @Override
        public void cancel() {

        }

        @Override
        public boolean isCanceled() {
            return false;
        }
    }
}
