/*
 * Makes sure a native library module needed by the video-making feature is on the device,
 * downloading and unpacking it on demand and saving a preference flag once it succeeds.
 * ensureSoReady checks that flag first. When the flag is missing it opens a progress dialog
 * straight away on Wi-Fi, or asks for confirmation first on other networks. The single enum
 * instance lazily owns one downloader and one DownloadCallback. The callback forwards each
 * download and unzip event to every progress dialog still open. A successful unzip sets the flag,
 * reports success to the waiting listeners and closes their dialogs.
 */
package com.soldaren.wallpaper.slide;

import android.app.Activity;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.view.DDAlertDialog;
import com.soldaren.common.ui.view.DDDownloadProgressDlg;
import com.soldaren.common.utils.DownloadSoUtil;
import com.soldaren.common.utils.SPUtil;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.cache.EExternalCacheDir;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ServerConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public enum SlideUtils {
	/**
	 * The single constant acts as the singleton, so every caller shares the same downloader and
	 * callback.
	 */
	Ins;

	// =============
	// 枚举结束 =====
	private static final String TAG = SlideUtils.class.getSimpleName();
	/**
	 * Stores an int that is non-zero once unpacking has succeeded; only onUnzipSuccess writes it.
	 */
	private static final String SO_READY_KEY = "pref_so_ready";
	private static final String SO_CHECKSUM = "256ae06cc36e4e3a5a44dbb465b7879e";
	private static final String MODULE_NAME = "制作视频";
	//so版本号
	private static final String SO_VERSION_NAME = "slide_so_1.0.0";

	/**
	 * Resolved once when the enum class is initialised, so DirManager must already be usable the
	 * first time SlideUtils is touched.
	 */
	private static final String SO_DIR = DirManager.getInstance().getDirPath(EExternalCacheDir.RECORD);
	/**
	 * Created together with soDownloader on the first startDownload, and set back to null by
	 * isSoReady once the flag is present.
	 */
	private DownloadCallback downloadCallback;
	private DownloadSoUtil soDownloader;

	private static class DownloadCallback implements DownloadSoUtil.Listener {
		/**
		 * Every event updates all dialogs in this list; the list is created on the first add and
		 * dropped after a successful unzip.
		 */
		private List<DownloadProgressDialog> pendingDialogs = null;

		@Override
		public void onDownloadSuccess() {
			UmengEvent.logSoDownloadEvent("download_success", null, null);
		}

		@Override
		public void onDownloadStart() {
			UmengEvent.logSoDownloadEvent("download_start", null, null);
			CommonUtils.runOnUiThread(() -> {
				if (pendingDialogs != null) {
					for (DownloadProgressDialog dialog : pendingDialogs) {
						dialog.setMessage("正在下载" + MODULE_NAME + "模块...(0%)");
					}
				}
			});
		}

		@Override
		public void onDownloadProgress(int progress) {
			CommonUtils.runOnUiThread(() -> {
				if (pendingDialogs != null) {
					for (DownloadProgressDialog dialog : pendingDialogs) {
						dialog.setMessage("正在下载" + MODULE_NAME + "模块..." + "(" + progress + "%)");
						dialog.setProgress(progress);
					}
				}
			});
		}

		@Override
		public void onDownloadFailed(String error) {
			UmengEvent.logSoDownloadEvent("download_failed", error, null);
			CommonUtils.runOnUiThread(() -> {
				if (pendingDialogs != null) {
					for (DownloadProgressDialog dialog : pendingDialogs) {
						dialog.setMessage("加载" + MODULE_NAME + "模块失败，请稍后再试...");
					}
				}
			});
		}

		@Override
		public void onUnzipStart() {
			UmengEvent.logSoDownloadEvent("unzip_start", null, null);
			CommonUtils.runOnUiThread(() -> {
				if (pendingDialogs != null) {
					for (DownloadProgressDialog dialog : pendingDialogs) {
						dialog.setMessage("正在解压，需要10秒钟左右...");
						dialog.setProgress(100);
					}
				}
			});
		}

		@Override
		public void onUnzipSuccess() {
			UmengEvent.logSoDownloadEvent("unzip_success", null, null);
			CommonUtils.runOnUiThread(() -> {
				// The flag is saved before listeners are notified, so code run from onResult
				// already sees isSoReady return true.
				SPUtil.saveInt(CommonUtils.getAppContext(), SO_READY_KEY, 1);
				if (pendingDialogs != null) {
					for (DownloadProgressDialog dialog : pendingDialogs) {
						dialog.setMessage(MODULE_NAME + "模块加载成功");
						// Each listener receives onResult before its dialog is dismissed and the
						// dismissal callback fires.
						dialog.notifyResult(true);
						dialog.dismiss();
					}
				}
				// Clearing the list means dialogs added later start a fresh list.
				pendingDialogs = null;
			});
		}

		@Override
		public void onUnzipFailed(String error) {
			UmengEvent.logSoDownloadEvent("unzip_failed", null, error);
			CommonUtils.runOnUiThread(() -> {
				if (pendingDialogs != null) {
					for (DownloadProgressDialog dialog : pendingDialogs) {
						dialog.setMessage("加载" + MODULE_NAME + "模块失败，请稍后再试...");
					}
				}
			});
		}

		public void addDialog(DownloadProgressDialog dialog) {
			if (pendingDialogs == null) {
				pendingDialogs = new ArrayList<>();
			}
			pendingDialogs.add(dialog);
		}

		public void removeDialog(DownloadProgressDialog dialog) {
			if (pendingDialogs != null) {
				pendingDialogs.remove(dialog);
			}
		}
	}

	/**
	 * onResult is called only with true by this class; onDismissed fires when the progress dialog
	 * or the confirmation dialog closes.
	 */
	public static abstract class SlideReadyListener {
		public abstract void onResult(boolean success);

		public void onDismissed() {

		}
	}

	private static class DownloadProgressDialog extends DDDownloadProgressDlg {
		private SlideReadyListener callback;
		/**
		 * Held weakly; if the callback has been collected after isSoReady dropped it, dismissal
		 * simply skips the removal.
		 */
		private WeakReference<DownloadCallback> callbackRef;

		public DownloadProgressDialog(Activity context, SlideReadyListener listener, DownloadCallback downloadCallback) {
			super(context);
			callback = listener;
			callbackRef = new WeakReference<>(downloadCallback);
			// On dismissal the listener hears onDismissed, and the dialog detaches from the
			// callback so later progress no longer touches it.
			setOnDismissListener(dialog -> {
				CommonUtils.runOnUiThread(() -> {
					if (callback != null) {
						callback.onDismissed();
					}
				});
				if (callbackRef != null && callbackRef.get() != null) {
					callbackRef.get().removeDialog(DownloadProgressDialog.this);
				}
			});
		}

		public void notifyResult(boolean success) {
			if (callback != null) {
				callback.onResult(success);
			}
		}
	}

	private void showDownloadDialog(Activity activity, SlideReadyListener listener) {
		// Must run first, because it creates downloadCallback, which is passed to the dialog and
		// used by addDialog below.
		startDownload();
		DownloadProgressDialog downloadDialog = new DownloadProgressDialog(activity, listener, downloadCallback);
		downloadDialog.setCancelable(true);
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadDialog.setMax(100);
		downloadDialog.setMessage("正在下载" + MODULE_NAME + "模块...(0%)");
		downloadDialog.setProgress(0);
		downloadDialog.setActionButton("取消", (v) -> downloadDialog.dismiss());
		DDLog.d(TAG, "show download dialog.");
		downloadDialog.show();
		downloadCallback.addDialog(downloadDialog);
		// A dialog may open while a download is already under way. For example, if the downloader
		// is at 40% when a second dialog opens, this switch shows 40% straight away instead of 0%.
		switch (soDownloader.getStatus()) {
			case STATUS_DOWNLOAD:
				downloadDialog.setMessage("正在下载" + MODULE_NAME + "模块...(" + soDownloader.getProgress() + "%)");
				downloadDialog.setProgress(soDownloader.getProgress());
				break;
			case STATUS_UNZIP:
				downloadDialog.setMessage("正在解压，需要10秒钟左右...");
				downloadDialog.setProgress(100);
				break;
			case STATUS_PREPARE:
				downloadDialog.setMessage("正在下载" + MODULE_NAME + "模块...(0%)");
				downloadDialog.setProgress(0);
				break;
			case STATUS_SUCCESS:
				downloadDialog.setMessage(MODULE_NAME + "模块加载成功");
				downloadDialog.setProgress(100);
				break;
			case STATUS_FAILED:
				downloadDialog.setMessage(MODULE_NAME + "模块加载失败，请稍后再试。");
				break;
			default:
				break;
		}
	}

	private void startDownload() {
		// The downloader is built once, but start is called on every request.
		if (soDownloader == null) {
			String url = this.getDefaultSoUrl();
			soDownloader = new DownloadSoUtil(url, SO_DIR, SO_VERSION_NAME, SO_CHECKSUM);
			downloadCallback = new DownloadCallback();
			soDownloader.setListener(downloadCallback);
		}
		soDownloader.start();
	}

	private String getDefaultSoUrl() {
		// Uses the server-configured address when available, otherwise a built-in default.
		return ConvertUtil.convertToString(ServerConfig.getInstance().getString("video_encoder_url"), "http://cdn.example/videodesk/video_encoder.zip");
	}

	public boolean isSoReady() {
		//如果so文件已下载，就不用再下载so
		if (SPUtil.loadInt(CommonUtils.getAppContext(), SO_READY_KEY, 0) != 0) {
			// Once the module is ready, the downloader and callback are dropped; a later
			// startDownload would create new ones.
			downloadCallback = null;
			soDownloader = null;
			return true;
		}
		return false;
	}

	public void preloadSo() {
		if (!isSoReady() && CommonUtils.isWifi()) {
			//只有在wifi网络条件下才预先加载
			startDownload();
		}
	}

	/**
	 * 检查so是否就绪，如果就绪，则返回true，并回调onResult方法，如果未就绪，则返回false，onResult异步回调
	 */
	public boolean ensureSoReady(Activity activity, SlideReadyListener listener) {
		// A null activity yields false with no callback at all.
		if (activity == null) {
			return false;
		}
		if (isSoReady()) {
			if (listener != null) {
				// Even when the module is ready, onResult is posted to the UI thread, so it can
				// run after this method has returned true.
				CommonUtils.runOnUiThread(() -> listener.onResult(true));
			}
			return true;
		} else {
			if (CommonUtils.isWifi()) {
				//wifi网络条件下直接触发下载
				showDownloadDialog(activity, listener);
			} else {
				// On a mobile network the user must confirm first; choosing not to download only
				// produces onDismissed.
				new DDAlertDialog.Builder(activity).setTitle("温馨提示")
						.setMessage("第一次使用" + MODULE_NAME + "功能需要下载相关模块，将会使用您几兆流量，继续吗？")
						.setPositiveButton("继续下载", (dialog) -> {
							dialog.dismiss();
							showDownloadDialog(activity, listener);
						}).setNegativeButton("暂不下载", null)
						.setOnDismissListener((dialog) -> {
							if (listener != null) {
								listener.onDismissed();
							}
						}).show();
			}

			// False means the outcome, if any, arrives later through the listener.
			return false;
		}
	}
}
