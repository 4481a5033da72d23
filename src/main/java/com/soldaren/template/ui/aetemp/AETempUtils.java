/*
 * Gates and prepares a downloadable native module for the DIY short-video feature. It decides from
 * config and API level whether to show the feature at all. It compares the module version stored
 * in config with the one that fits this device's ABI, and downloads the module when they differ.
 * checkAETempReady is the UI entry: it reports ready at once, asks the user to confirm a download,
 * or attaches a progress dialog to a download already running. Downloader callbacks post their UI
 * and flag changes to the main thread. Only a successful unzip records the new version, so any
 * failure leaves the mismatch for the next attempt.
 */
package com.soldaren.template.ui.aetemp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.support.annotation.NonNull;

import com.lansosdk.videoeditor.LanSoEditor;
import com.soldaren.common.AppExecutors;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.config.ConfigManager;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.view.DDAlertDialog;
import com.soldaren.common.ui.view.DDDownloadProgressDlg;
import com.soldaren.common.utils.ConvertUtil;
import com.soldaren.common.utils.DeviceUtil;
import com.soldaren.common.utils.DownloadSoUtil;
import com.soldaren.common.utils.NetUtil;
import com.soldaren.template.App;
import com.soldaren.template.UmengEvent;

public enum AETempUtils {
    /**
     * Single enum constant used as the singleton; the downloading flag lives on it.
     */
    Ins;

    private static final String title = "DIY小视频";
    private static final String wallpaperLicense = "aetemp.jpg";
    private static final String videoDeskLicense = "videodesk_aetemp.jpg";

    private static final String soName = "aetemp_so_2.3.0";
    /**
     * Version numbers written to config once a module is unpacked. The 32-bit and 64-bit builds
     * have distinct numbers, so turning 64-bit support on or off in config makes the stored value
     * mismatch and triggers a new download.
     */
    private static final int version32 = 230;
    private static final int version64 = 231;
    private static final String url32Abi = "https://cdn.example/temp/aetemp_so_2.3.0_32abi.zip";
    private static final String url64Abi = "https://cdn.example/temp/aetemp_so_2.3.0_64abi.zip";

    private static final String TAG = AETempUtils.class.getSimpleName();
    /**
     * Download destination, read from app config when the class is first loaded.
     */
    private static final String templateDir = App.getConfig().config().getAETemplateDir();

    /**
     * Shared by every download callback; one dialog is tracked at a time, and its own dismiss
     * handler sets this back to null.
     */
    @SuppressLint("StaticFieldLeak")
    private static AETempProgressDialog progressDialog = null;

    /**
     * True from the start of a download until a failure or a successful unzip clears it on the
     * main thread; it keeps a second download from starting.
     */
    private boolean downloading = false;

    private void startDownload() {
        // The listener captures the expected version now, so the value stored after unzip matches
        // the archive chosen by getDownloadUrl.
        DownloadSoUtil downloadSoUtil = new DownloadSoUtil(getDownloadUrl(), templateDir, soName, null);
        downloadSoUtil.setListener(new SoDownloadListener(getSoVersion()));
        downloadSoUtil.download();
    }

    private String getDownloadUrl() {
        // Same condition as getSoVersion, which keeps URL and version paired: a 64-bit device with
        // 64-bit support enabled gets the 64abi archive and 231, and anything else gets the 32abi
        // archive and 230.
        if (DeviceUtil.is64ABI() && App.getConfig().config().isSupport64Abi()) {
            return url64Abi;
        } else {
            return url32Abi;
        }
    }

    private static int getSoVersion() {
        if (DeviceUtil.is64ABI() && App.getConfig().config().isSupport64Abi()) {
            return version64;
        } else {
            return version32;
        }
    }

    private static boolean isSoVersionMismatch() {
        // The stored version is written only in onUnzipFinish. Example: stored 230 on a 64-bit
        // device with 64-bit support on gives expected 231, so this returns true and a download is
        // needed.
        int version = App.getConfig().config().getAETempSOVersion();
        return getSoVersion() != version;
    }

    /**
     * 判断aetemp的SO是否需要更新
     **/
    private static boolean isSoUpdateRequired() {
        return isSoVersionMismatch();
    }

    private void downloadIfNeeded() {
        // A download is already running, and its callbacks update whichever progress dialog is
        // current.
        if (downloading) {
            return;
        }
        if (isSoVersionMismatch()) {
            downloading = true;
            startDownload();
        }
    }

    public static boolean initSDK() {

        // Picks the license asset by app variant; the last branch also passes a package and an app
        // name. Returns true on every path.
        if (BaseApplicatoin.isWallpaperApp()) {
            LanSoEditor.initSDK(BaseApplicatoin.getContext(), wallpaperLicense);
        } else if (BaseApplicatoin.isVideoDeskApp()) {
            LanSoEditor.initSDK(BaseApplicatoin.getContext(), videoDeskLicense);
        } else {
            LanSoEditor.initSDK(BaseApplicatoin.getContext(), wallpaperLicense,
                    "com.example.app", "示例应用");
        }
        return true;
    }

    /**
     * SDK是否支持，安卓版本低于18则不支持该功能
     *
     */
    public static boolean isSDKSupport() {
        // Below API level 18 the feature is reported unsupported, which also hides it in
        // showAETemp.
        return Build.VERSION.SDK_INT >= 18;
    }

    /**
     * 从配置中获取是否显示aetemp
     */
    public static boolean showAETemp() {
        // Reads the config key aetemp_enable, with false passed as the default for the conversion.
        boolean isShow = ConvertUtil.convertToBoolean(ConfigManager.getInstance().getConfig("aetemp_enable"), false);
        if (!isShow) {
            return false;
        }
        return isSDKSupport();
    }

    /**
     * 检查AE模板准备就绪
     */
    public void checkAETempReady(@NonNull final Activity activity, final AETempReadyListener listener) {
        // A download started earlier, for example by tryDownloadSo on Wi-Fi, is still running, so
        // the prompt is skipped and its progress is shown.
        if (downloading) {
            showDownloadDialog(activity, listener);
            return;
        }

        // The module already matches, so onReady(false) tells the caller that no loading step took
        // place.
        if (!isSoUpdateRequired()) {
            if (listener != null) {
                listener.onReady(false); //说明不需要下载
            }
            return;
        }

        // 显示强提醒，需要下载so
        new DDAlertDialog.Builder(activity)
                .setTitle("温馨提示")
                .setMessage("使用DIY小视频功能需要下载相关模块，将会使用您几兆流量，继续吗？")
                .setRightButton("继续下载", dialog -> {
                    // The prompt is closed before the progress dialog opens.
                    dialog.dismiss();
                    showDownloadDialog(activity, listener);
                })
                .setLeftButton("暂不下载", null)
                .setOnDismissListener(dialog -> {
                    // The prompt's dismissal is forwarded to the caller; the continue path starts
                    // the download separately through showDownloadDialog.
                    if (listener != null) {
                        listener.onDismissListener();
                    }
                })
                .show();
    }

    public void tryDownloadSo() {
        // Silent background update that runs only on Wi-Fi and only when the version differs. No
        // dialog is shown, and progress callbacks skip UI work while progressDialog is null.
        if (isSoUpdateRequired() && NetUtil.isWifi(BaseApplicatoin.getContext())) {
            downloadIfNeeded();
        }
    }

    private void showDownloadDialog(Activity activity, AETempReadyListener listener) {
        // Starts a download if none is running; otherwise this only attaches a fresh dialog to the
        // running one.
        downloadIfNeeded();
        // Only one dialog is tracked, so a showing one is closed before it is replaced.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = new AETempProgressDialog(activity, listener);
        // Back cancels the dialog but touches outside it do not. The range 0 to 100 matches the
        // percentage shown by onDownloadProgress.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMax(100);
        progressDialog.setMessage("正在下载" + title + "模块...(0%)");
        progressDialog.setProgress(0);
        // A local copy lets the cancel button dismiss this exact dialog even after the static
        // field is reassigned. Cancelling only closes the dialog; the download is not stopped
        // here.
        final AETempProgressDialog dlg = progressDialog;
        progressDialog.setCancelButton("取消",
                view -> dlg.dismiss());
        DDLog.d(TAG, "show download dialog.");
        progressDialog.show();

    }

    /**
     * 前面准备好的监听器，用于调用者的回调，以便做后续的操作
     */
    public static abstract class AETempReadyListener {
        /**
         * showLoading is false when the module was already present, and true when it was just
         * downloaded and unpacked.
         */
        protected abstract void onReady(boolean showLoading);

        /**
         * Called when the confirmation prompt or the progress dialog is dismissed; by default it
         * does nothing.
         */
        protected void onDismissListener() {
            //do nothing
        }
    }

    /**
     * Progress dialog that carries the caller's listener, so download callbacks can report
     * readiness through whichever dialog is current.
     */
    private static class AETempProgressDialog extends DDDownloadProgressDlg {
        private AETempReadyListener listener = null;

        AETempProgressDialog(Activity activity, AETempReadyListener _listener) {
            super(activity);
            listener = _listener;
            // Posted to the main thread: it notifies the caller, then clears the shared static
            // reference so later callbacks stop updating this dialog.
            setOnDismissListener(dialog -> AppExecutors.getInstance().mainThread().execute(() -> {
                if (listener != null) {
                    listener.onDismissListener();
                }
                progressDialog = null;
            }));
        }

        /**
         * Called only from onUnzipFinish, with true, before the dialog is dismissed.
         */
        void notifyReady(boolean showLoading) {
            if (listener != null) {
                listener.onReady(showLoading); //说明需要下载，且已经下载完，是一个准备过程
            }
        }
    }

    private class SoDownloadListener implements DownloadSoUtil.Listener {
        /**
         * Expected version captured when the download began; it is the value stored after a
         * successful unzip.
         */
        private int version = 0;

        public SoDownloadListener(int ver) {
            version = ver;
        }

        @Override
        public void onDownloadFailed(String msg) {
            UmengEvent.logAETempSoDownload("download_failed", msg, null);

            // Clearing the flag lets a later check or Wi-Fi attempt retry; the stored version is
            // unchanged, so the mismatch remains.
            AppExecutors.getInstance().mainThread().execute(() -> {
                downloading = false;
                if (progressDialog != null) {
                    progressDialog.setMessage("加载" + title + "模块失败，请稍后再试...");
                }
            });
        }

        @Override
        public void onDownloadFinish() {
            // Only logs; downloading stays true because unzipping still follows.
            UmengEvent.logAETempSoDownload("download_success", null, null);
        }

        @Override
        public void onDownloadProgress(int progress) {
            AppExecutors.getInstance().mainThread().execute(() -> {
                if (progressDialog != null) {
                    // For example, progress 42 shows "(42%)" and sets the bar to 42 of 100.
                    progressDialog.setMessage("正在下载" + title + "模块...(" + progress + "%)");
                    progressDialog.setProgress(progress);
                }
            });
        }

        @Override
        public void onDownloadStart() {
            UmengEvent.logAETempSoDownload("download_start", null, null);
            AppExecutors.getInstance().mainThread().execute(() -> {
                if (progressDialog != null) {
                    progressDialog.setMessage("正在下载" + title + "模块...(0%)");
                }
            });
        }

        @Override
        public void onUnzipFailed(String msg) {
            UmengEvent.logAETempSoDownload("unzip_failed", null, msg);
            // Unzip failure is handled like a download failure: the flag is cleared and no version
            // is recorded.
            AppExecutors.getInstance().mainThread().execute(() -> {
                downloading = false;
                if (progressDialog != null) {
                    progressDialog.setMessage("加载" + title + "模块失败，请稍后再试...");
                }
            });
        }

        @Override
        public void onUnzipFinish() {
            UmengEvent.logAETempSoDownload("unzip_success", null, null);
            AppExecutors.getInstance().mainThread().execute(() -> {
                // The version is recorded first, so isSoUpdateRequired is false from here on. Then
                // the caller is told it is ready with showLoading true, and the dialog is closed.
                App.getConfig().config().setAETempSOVersion(version);
                downloading = false;
                if (progressDialog != null) {
                    progressDialog.setMessage(title + "模块加载成功");
                    progressDialog.notifyReady(true); //需要下载，且已经下载完，是一个准备过程
                    progressDialog.dismiss();
                }
            });
        }

        @Override
        public void onUnzipStart() {
            UmengEvent.logAETempSoDownload("unzip_start", null, null);
            AppExecutors.getInstance().mainThread().execute(() -> {
                if (progressDialog != null) {
                    progressDialog.setMessage("正在解压，需要10秒钟左右...");
                    // The bar is filled to 100 because the download has finished; unzipping
                    // reports no progress of its own.
                    progressDialog.setProgress(100);
                }
            });
        }
    }
}
