/*
 * Gates the image-to-video feature on a native library package that must be downloaded and
 * unzipped before use, with the singleton Ins holding the download state. checkAETempReady is the
 * entry point. It rejects devices below API 18 and compares the locally recorded library version
 * with the expected one. It then either asks the user to download, shows the progress dialog for a
 * download already running, or reports ready at once. showDownloadDialog starts the download
 * through checkAndDownload and shows a dialog held in the shared static progressDialog.
 * SoDownloadListener updates that dialog on the main thread, and a successful unzip records the
 * new version before reporting ready.
 */
package com.soldaren.wallpaper.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;

import com.lansosdk.videoeditor.LanSoEditor;
import com.soldaren.common.AppExecutors;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.view.DDAlertDialog;
import com.soldaren.common.ui.view.DDDownloadProgressDlg;
import com.soldaren.common.utils.DeviceUtil;
import com.soldaren.common.utils.DownloadSoUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.cache.EExternalCacheDir;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.MVideoTemplateConfig;
import com.soldaren.wallpaper.kernel.UmengEvent;

public enum SlideLsboxUtils {
    Ins;
    private static final String TAG = SlideLsboxUtils.class.getSimpleName();

    private static final String imageToVideoLabel = "图片转视频";

    private static final String so32DownloadUrl = "https://downloads.example/temp/aetemp_so_2.3.0_32abi.zip";
    private static final String so64DownloadUrl = "http://downloads.example/temp/aetemp_so_2.3.0_64abi.zip";
    private static final String aeTempSoName = "aetemp_so_2.3.0";
    private static final String aeTempDir = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.AE_TEMPLATE);


    private static final String aeTempImageName = "aetemp.jpg";
    private static final String videoDeskAeTempImageName = "videodesk_aetemp.jpg";

    // so 的版本号，解压成功后保存，与已保存的版本号不一致时重新下载
    private static final int aeTempVersion32 = 230;
    private static final int aeTempVersion64 = 231;

    /**
     * Set before a download starts and cleared on the main thread when download or unzip fails or
     * unzip finishes. While it is true, checkAndDownload starts nothing and checkAETempReady goes
     * straight to the progress dialog, so a second request joins the running download.
     */
    private boolean downloading = false;

    /**
     * Assigned by showDownloadDialog and set to null by a dialog's dismiss handler; every download
     * callback checks it for null before touching it.
     */
    @SuppressLint("StaticFieldLeak")
    private static DownloadProgressDialog progressDialog = null;

    /**
     * Downloads into the AE_TEMPLATE cache dir under aeTempSoName. The listener carries the
     * version captured now, and that is the value stored after a successful unzip.
     */
    private void startDownload() {
        DownloadSoUtil downloader = new DownloadSoUtil(getDownloadUrl(),
                aeTempDir, aeTempSoName, null);
        downloader.setListener(new SoDownloadListener(getAeTempVersion()));
        downloader.download();
    }

    private static boolean needsDownload() {
        return needsUpdate();
    }
    private String getDownloadUrl() {
        String url = so32DownloadUrl;

        // 64 位设备同样使用 32 位的 so
        DeviceUtil.is64ABI();
	    return url;
    }

    private static int getAeTempVersion() {
        int version = 230;

        // 64 位设备同样使用 32 位 so 的版本号
        DeviceUtil.is64ABI();
        return version;
    }

    /**
     * True whenever the stored version differs from getAeTempVersion in either direction; for
     * example, stored 231 against expected 230 still triggers a download.
     */
    private static boolean needsUpdate() {
        int curAeTempVersion = new MVideoTemplateConfig().getAETempSOVersion();

        return curAeTempVersion != getAeTempVersion();
    }

    /**
     * The flag is set before startDownload, so a repeated call made while the download runs starts
     * no second download.
     */
    private void checkAndDownload() {
        if (downloading) {
            return;
        }
        // 只要本地 so 版本与当前版本不一致，就更新。
        if (needsUpdate()) {
            downloading = true;
            startDownload();
        }
    }


    /**
     * 初始化 LanSoEditor SDK
     */
    public static boolean initSDK() {
        // Each branch passes the context and an image name to LanSoEditor.initSDK and returns
        // true. The last branch, for an app that is neither the wallpaper nor the video desk app,
        // also passes a package name and a label.
        if (BaseApplicatoin.isWallpaperApp()) {
            LanSoEditor.initSDK(BaseApplicatoin.getContext(), aeTempImageName);
            return true;
        }else if (BaseApplicatoin.isVideoDeskApp()) {
            LanSoEditor.initSDK(BaseApplicatoin.getContext(), videoDeskAeTempImageName);
            return true;
        } else {
            LanSoEditor.initSDK(BaseApplicatoin.getContext(), aeTempImageName, "com.soldaren.wallpaper", "示例应用");
            return true;
        }
    }

    public static boolean isSDKSupport() {
        // Below API 18, checkAETempReady shows a toast and returns without calling the listener at
        // all.
        return Build.VERSION.SDK_INT >= 18;
    }


    /**
     * onReady(false) means the library was already current, and onReady(true) follows a finished
     * download. onDismissListener runs when the progress dialog closes, so it can fire after
     * onReady(true).
     */
    public abstract static class AETempReadyListener {
        protected abstract void onReady(boolean hasSoInLocal);

        protected void onDismissListener() {
        }
    }

    /**
     * 检查图片转视频模块是否就绪。
     * 需要下载 so 时先弹框提示用户，用户同意后显示下载进度弹框；无需下载时直接回调 onReady(false)。
     */
    public void checkAETempReady(@NonNull Activity activity, final AETempReadyListener listener) {
        if (!isSDKSupport()) {
            ToastUtil.showShort("手机不支持该功能");
            return;
        }

        // 正在下载时，直接显示下载进度弹框。
        if (downloading) {
            showDownloadDialog(activity, listener);
            return;
        }

        // Prompts only when the stored version differs; the download itself begins only after the
        // user picks the right-hand button.
        if (needsDownload()) {
            new DDAlertDialog.Builder(activity)
                    .setTitle("温馨提示")
                    .setMessage("使用" + imageToVideoLabel + "功能需要下载相关模块，将会使用您几兆流量，继续吗？")
                    .setRightButton("继续下载", dialog -> {
                        // 点击继续下载后走到下载逻辑
                        dialog.dismiss();
                        showDownloadDialog(activity, listener);
                    })
                    .setLeftButton("暂不下载", null)
                    .setOnDismissListener(dialog -> {
                        if (listener != null) {
                            listener.onDismissListener();
                        }
                    })
                    .show();
        } else {
            // 已是最新版本，无需下载
            if (listener != null) {
                listener.onReady(false);
            }
        }
    }

    private void showDownloadDialog(Activity activity, AETempReadyListener listener) {
        // Starts the download if none is running; calling this again while downloading only
        // reopens the dialog.
        checkAndDownload();

        // Only one progress dialog is kept, so a showing one is dismissed, which fires its dismiss
        // handler, before the field points at the new dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new DownloadProgressDialog(activity, listener);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // A max of 100 matches the percentages passed to onDownloadProgress and the 100 set when
        // unzip starts.
        progressDialog.setMax(100);
        progressDialog.setMessage("正在下载" + imageToVideoLabel + "模块...(0%)");
        progressDialog.setProgress(0);
        // The cancel button closes only this dialog. The download keeps running and downloading
        // stays true, so a later checkAETempReady reopens progress instead of prompting again.
        final DownloadProgressDialog dlg = progressDialog;
        progressDialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        DDLog.d(TAG, "show download dialog.");
        progressDialog.show();
    }

    /**
     * so 下载与解压的回调，进度显示在下载弹框中
     */
    private class SoDownloadListener implements DownloadSoUtil.Listener {
        /**
         * Written to the data manager only after a successful unzip, so a failed download leaves
         * needsUpdate true and the next request downloads again.
         */
        private int aeTempVersion;

        public SoDownloadListener(int aeTempVersion) {
            this.aeTempVersion = aeTempVersion;
        }

        @Override
        public void onDownloadStart() {
            UmengEvent.logSlideSoDownload("download_start", null, null);
            // Dialog updates and changes to the downloading flag are posted to the main thread
            // rather than run in the callback directly.
            AppExecutors.getInstance().mainThread().execute(() -> {
                if (progressDialog != null) {
                    progressDialog.setMessage("正在下载" + imageToVideoLabel + "模块...(0%)");
                }
            });
        }

        @Override
        public void onDownloadProgress(int progress) {
            AppExecutors.getInstance().mainThread().execute(() -> {
                if (progressDialog != null) {
                    progressDialog.setMessage("正在下载" + imageToVideoLabel + "模块...(" + progress + "%)");
                    progressDialog.setProgress(progress);
                }
            });
        }

        @Override
        public void onDownloadFailed(String id) {
            UmengEvent.logSlideSoDownload("download_failed", id, null);
            AppExecutors.getInstance().mainThread().execute(() -> {
                // Clearing the flag lets the next checkAETempReady prompt again. The dialog stays
                // open with the failure message until the user closes it.
                downloading = false;
                if (progressDialog != null) {
                    progressDialog.setMessage("加载" + imageToVideoLabel + "模块失败，请稍后再试...");
                }
            });
        }

        @Override
        public void onUnzipStart() {
            UmengEvent.logSlideSoDownload("unzip_start", null, null);
            AppExecutors.getInstance().mainThread().execute(() -> {
                if (progressDialog != null) {
                    progressDialog.setMessage("正在解压，需要10秒钟左右...");
                    progressDialog.setProgress(100);
                }
            });
        }

        @Override
        public void onUnzipFailed(String id) {
            UmengEvent.logSlideSoDownload("unzip_failed", null, id);
            AppExecutors.getInstance().mainThread().execute(() -> {
                downloading = false;
                if (progressDialog != null) {
                    progressDialog.setMessage("加载" + imageToVideoLabel + "模块失败，请稍后再试...");
                }
            });
        }

        @Override
        public void onUnzipFinish() {
            UmengEvent.logSlideSoDownload("unzip_success", null, null);
            AppExecutors.getInstance().mainThread().execute(() -> {
                // Storing the version first makes needsUpdate false for later calls. notifyReady
                // runs before dismiss, so the listener gets onReady(true) before its
                // onDismissListener.
                AppDepend.Ins.provideDataManager().setAETempSOVersion(aeTempVersion);
                downloading = false;
                if (progressDialog != null) {
                    progressDialog.setMessage(imageToVideoLabel + "模块加载成功");
                    progressDialog.notifyReady(true);
                    progressDialog.dismiss();
                }
            });
        }

        @Override
        public void onDownloadFinish() {
            UmengEvent.logSlideSoDownload("download_success", null, null);
        }
    }

    /**
     * 下载进度对话框，关闭时回调 listener
     */
    private static class DownloadProgressDialog extends DDDownloadProgressDlg {
        private AETempReadyListener listener;

        public DownloadProgressDialog(Activity ctx, AETempReadyListener listener) {
            super(ctx);
            this.listener = listener;
            // The posted handler calls the listener's onDismissListener and then clears the shared
            // static field.
            setOnDismissListener(dialog -> AppExecutors.getInstance().mainThread().execute(() -> {
                if (this.listener != null) {
                    this.listener.onDismissListener();
                }
                progressDialog = null;
            }));
        }

        /**
         * Called only when unzip succeeds, so hasSoInLocal is true at the one call site.
         */
        void notifyReady(boolean hasSoInLocal) {
            if (listener != null) {
                listener.onReady(hasSoInLocal);
            }
        }
    }

}
