/*
 * Makes sure a downloadable native module is present before a feature is used. requestTemplate
 * checks the API level, then does one of three things: it reopens the progress dialog for a
 * download already running, reports straight to the listener when nothing is needed, or asks the
 * user before starting. showDownloadDialog starts the download and tracks it in the single static
 * downloadDialog. DownloadListener callbacks post their UI updates to the main thread and clear
 * the downloading flag when the download ends. initSdk picks an init key from the app type.
 */
package com.soldaren.wallpaper.slide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.support.annotation.NonNull;

import com.lansosdk.videoeditor.LanSoEditor;
import com.soldaren.common.AppExecutors;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.view.DDAlertDialog;
import com.soldaren.common.ui.view.DDDownloadProgressDlg;
import com.soldaren.common.utils.DownloadSoUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.cache.EExternalCacheDir;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.kernel.VideoTemplateService;

public enum SlideLsboxUtils {
	Ins;

	private static final String VIDEODESK_INIT_KEY = "videodesk_aetemp.jpg";
	private static final String WALLPAPER_INIT_KEY = "aetemp.jpg";
	/**
	 * This is compared with the stored module version; for example, a stored version of 0 gives
	 * 200 > 0, so a download is needed.
	 */
	private static final int MIN_VERSION = 200;
	private static final String AE_SO_URL = "https://download.example/temp/aetemp_so_2.0.0.zip";
	private static final String AE_SO_NAME = "aetemp_so_2.0.0";
	private static final String MODULE_NAME = "图片转视频";
	private static final String TAG = SlideLsboxUtils.class.getSimpleName();
	private static final String AE_TEMPLATE_DIR = DirManager.getInstance().getDir(EExternalCacheDir.AE_TEMPLATE);
	/**
	 * There is at most one progress dialog at a time; its dismiss listener sets this to null, so
	 * later download callbacks find nothing to update.
	 */
	@SuppressLint("StaticFieldLeak")
	private static DownloadDialog downloadDialog = null;
	/**
	 * This stops a second download from starting. Only downloadIfNeeded sets it, and only the
	 * failure and unzip-success callbacks clear it, so it stays true from download start until
	 * unzip ends.
	 */
	private boolean downloading = false;

	public abstract static class AETempReadyListener {
		protected abstract void onResult(boolean ok);

		protected void onDismissed() {
		}
	}

	private void showDownloadDialog(Activity a, AETempReadyListener listener) {
		// 本地未下载且不在下载中时开始下载
		downloadIfNeeded();
		if (downloadDialog != null && downloadDialog.isShowing()) {
			downloadDialog.dismiss();
		}
		downloadDialog = new DownloadDialog(a, listener);
		downloadDialog.setCancelable(true);
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadDialog.setMax(100);
		downloadDialog.setMessage("正在下载" + MODULE_NAME + "模块...(0%)");
		downloadDialog.setProgress(0);
		// The dialog is captured so the cancel button closes this exact dialog, even after the
		// static field is replaced or set to null.
		final DownloadDialog dlg = downloadDialog;
		// Cancelling only closes the dialog; the download keeps running and downloading stays
		// true, so a later requestTemplate reopens the progress dialog.
		downloadDialog.setCancelButton("取消", v -> dlg.dismiss());
		DDLog.d(TAG, "show download dialog.");
		downloadDialog.show();
	}

	private void startDownload() {
		DownloadSoUtil downloader = new DownloadSoUtil(AE_SO_URL, AE_TEMPLATE_DIR, AE_SO_NAME, null);
		// MIN_VERSION is passed in, so the version recorded after a good unzip equals the
		// threshold and needsDownload returns false from then on.
		downloader.setListener(new DownloadListener(MIN_VERSION));
		downloader.start();
	}

	private static class DownloadDialog extends DDDownloadProgressDlg {

		private AETempReadyListener readyListener;

		void onResult(boolean result) {
			if (readyListener != null) {
				readyListener.onResult(result);
			}
		}

		DownloadDialog(Activity a, AETempReadyListener listener) {
			super(a);
			readyListener = listener;
			// This is posted to the main thread; it tells the caller the dialog closed and
			// releases the static reference.
			this.setOnDismissListener(dialog -> AppExecutors.getInstance().mainThread().execute(() -> {
                if (readyListener != null) {
                    readyListener.onDismissed();
                }
                downloadDialog = null;
            }));
		}
	}

	/**
	 * It is a non-static inner class so its callbacks can write the enum instance's downloading
	 * flag.
	 */
	private class DownloadListener implements DownloadSoUtil.Listener {

		private int mVersion;

		public DownloadListener(int version) {
			this.mVersion = version;
		}

		@Override
		public void onDownloadStart() {
			UmengEvent.logSoDownload("download_start", null, null);
			// Each UI update is posted to the main thread and checks downloadDialog for null,
			// because the user may have closed the dialog.
			AppExecutors.getInstance().mainThread().execute(() -> {
                // 可能该对话框已经被销毁了
                if (downloadDialog != null) {
                    downloadDialog.setMessage("正在下载图片转视频模块...(0%)");
                }
            });
		}

		@Override
		public void onProgress(int progress) {
			AppExecutors.getInstance().mainThread().execute(() -> {
                if (downloadDialog != null) {
                    downloadDialog.setMessage("正在下载图片转视频模块..." + "(" + progress + "%)");
                    downloadDialog.setProgress(progress);
                }
            });
		}

		@Override
		public void onDownloadFailed(String msg) {
			UmengEvent.logSoDownload("download_failed", msg, null);
			AppExecutors.getInstance().mainThread().execute(() -> {
                downloading = false;
                if (downloadDialog != null) {
                    downloadDialog.setMessage("加载" + MODULE_NAME + "模块失败，请稍后再试...");
                }
            });
		}

		@Override
		public void onDownloadSuccess() {
			// Only logs here; the flag stays set until unzip succeeds or fails.
			UmengEvent.logSoDownload("download_success", null, null);
		}

		@Override
		public void onUnzipStart() {
			UmengEvent.logSoDownload("unzip_start", null, null);
			AppExecutors.getInstance().mainThread().execute(() -> {
                if (downloadDialog != null) {
                    downloadDialog.setMessage("正在解压，需要10秒钟左右...");
                    // Unzip reports no progress, so the bar is held full while it runs.
                    downloadDialog.setProgress(100);
                }
            });
		}

		@Override
		public void onUnzipSuccess() {
			UmengEvent.logSoDownload("unzip_success", null, null);
			AppExecutors.getInstance().mainThread().execute(() -> {
                // 这里要把下载的版本号记录下来
                AppDepend.Ins.getTemplateConfig().setSoVersion(mVersion);
                downloading = false;
                if (downloadDialog != null) {
                    downloadDialog.setMessage(MODULE_NAME + "模块加载成功");
                    // The result goes to the caller before dismiss, whose listener then sends
                    // onDismissed.
                    downloadDialog.onResult(true);
                    downloadDialog.dismiss();
                }
            });
		}

		@Override
		public void onUnzipFailed(String msg) {
			UmengEvent.logSoDownload("unzip_failed", null, msg);
			AppExecutors.getInstance().mainThread().execute(() -> {
                // After a failure the dialog stays open with an error message; clearing the flag
                // lets a later request try again.
                downloading = false;
                if (downloadDialog != null) {
                    downloadDialog.setMessage("加载" + MODULE_NAME + "模块失败，请稍后再试...");
                }
            });
		}
	}

	private static boolean needsDownload() {
		// The version comes from VideoTemplateService, which may differ from where onUnzipSuccess
		// writes it through AppDepend.
		int localVersion = new VideoTemplateService().getSoVersion();
		return (MIN_VERSION > localVersion);
	}

	// 是否需要下载模板
	private static boolean shouldDownloadTemplate() {
		if (! needsDownload()) {
			return false;
		}
		return true;
	}

	// 不弹提示框，直接自动下载
	private void downloadIfNeeded() {
		// This guards against starting a parallel download when the dialog is opened again during
		// a download.
		if (downloading) {
			return;
		}
		if (!needsDownload()) {
			return;
		}
		downloading = true;
		startDownload();
	}

	/**
	 * Every branch sets isInit to true, so this always returns true. The fallback branch passes an
	 * explicit package name and app label along with the key.
	 */
	public static boolean initSdk() {
		boolean isInit = false;
		if (BaseApplicatoin.isWallpaperApp()) {
			LanSoEditor.initSDK(BaseApplicatoin.getContext(), WALLPAPER_INIT_KEY);
			isInit = true;
		} else if (BaseApplicatoin.isVideoDeskApp()) {
			LanSoEditor.initSDK(BaseApplicatoin.getContext(), VIDEODESK_INIT_KEY);
			isInit = true;
		} else {
			LanSoEditor.initSDK(BaseApplicatoin.getContext(), WALLPAPER_INIT_KEY, "com.soldaren.wallpaper", "壁纸多多");
			isInit = true;
		}

		return isInit;
	}

	public static boolean isSdkSupported() {
		// JELLY_BEAN_MR2 is API level 18.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	public void requestTemplate(@NonNull Activity activity, AETempReadyListener listener) {
		if ( !isSdkSupported()) {
			ToastUtil.showShort("手机不支持该功能");
			return;
		}
		// While a download is running, no prompt is shown; the progress dialog is attached to the
		// running download instead.
		if (downloading) {
			showDownloadDialog(activity, listener);
			return;
		}
		boolean result = shouldDownloadTemplate();
		// When the module is already present, the listener gets onResult(false) and no dialog is
		// shown.
		if ( !result) {
			if (null != listener) {
				listener.onResult(false);
			}
			return;
		}
		new DDAlertDialog.Builder(activity)
				.setTitle("温馨提示")
				.setMessage("使用" + MODULE_NAME + "功能需要下载相关模块，将会使用您几兆流量，继续吗？")
				.setPositiveButton("继续下载", dialog -> {
            dialog.dismiss();
            showDownloadDialog(activity, listener);
        })
				.setNegativeButton("暂不下载", null)
				.setOnDismissListener(dialog -> {
            if (null != listener) {
                listener.onDismissed();
            }
        })
				.show();
	}
}
