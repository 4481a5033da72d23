/*
 * Downloads an update package in the background, resuming a partial copy when possible, and
 * installs it only if it carries the same signature set as the running app. The constructor resets
 * the shared Cancel flag. onPreExecute then posts the progress notification, and doInBackground
 * checks the cached copy and calls HttpRequest.downloadSoftware with this task as listener. The
 * listener callbacks persist the byte counts to SharedPref under "<name>:total" and
 * "<name>:current" and publish percentages. onPostExecute replaces the progress notification with
 * either the installer or a failure notification.
 */
package com.soldaren.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.soldaren.base.log.DDLog;
import com.soldaren.core.observers.IDownSoftListener;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateTask extends AsyncTask<Void, Integer, Boolean> implements IDownSoftListener {
	private static final String TAG = UpdateTask.class.getSimpleName();

	/**
	 * Static, so one flag is shared by every instance. The constructor sets it back to false.
	 * While it is true, showProgressNotification posts nothing and onPostExecute returns before
	 * touching any notification.
	 */
	public static boolean Cancel = false;

	private Context context;
	private NotificationManager notificationManager = null;
	private Notification progressNotification;
	private Notification successNotification;
	private Notification failNotification = null;
	/**
	 * The progress and failure notifications use distinct ids, so posting the failure does not
	 * overwrite the progress entry. Repeated progress posts reuse one id, so they update a single
	 * entry instead of stacking.
	 */
	private final int progressNotifyId = 1922;
	private final int failNotifyId = 1923;
	private final int installNotifyId = 1924;

	private String downloadUrl;
	private String cachePath;
	private String cacheName;
	/**
	 * A value of -1 means the total is not known yet. mDownSize is the byte offset the download
	 * resumes from.
	 */
	public long mTotalSize = -1;
	public long mDownSize = 0;
	private boolean needDownload = false;
	private int lastProgress;

	public UpdateTask(Context context, String downUrl) {
		DDLog.d(TAG, "UpdateTask start!");
		this.context = context;
		Cancel = false;
		this.downloadUrl = downUrl;
		notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	protected void onPreExecute() {
		showProgressNotification(0);
	}

	/**
	 * Returns false when the URL does not name an .apk, which makes doInBackground fail. Otherwise
	 * it sets cachePath, loads the saved sizes, and decides needDownload and the resume offset.
	 */
	private boolean prepareDownload() {
		// A URL ending in "/Ring.APK" gives cacheName "ring.apk"; lowercasing lets the ".apk" test
		// accept any case.
		cacheName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
		cacheName = cacheName.toLowerCase();

		DDLog.d(TAG, "mCacheName = " + cacheName);

		if (!cacheName.endsWith(".apk")) {
			return false;
		}

		cachePath = MelnodexCache.getCachePath() + cacheName;
		DDLog.d(TAG, "download soft: cachePath = " + cachePath);

		mTotalSize = SharedPref.loadPrefLong(context, cacheName + ":total",
				-1);
		mDownSize = SharedPref.loadPrefLong(context, cacheName + ":current", 0);
		DDLog.d(TAG, "download soft: totalLength = " + mTotalSize
				+ "; currentLength = " + mDownSize);

		needDownload = true;

		// stored sizes are only checked when they look valid
		if (mTotalSize > 0 && mDownSize >= 0) {
			// A saved offset past the saved total cannot be right, so both are reset and the
			// download starts from scratch.
			if (mDownSize > mTotalSize) {
				mDownSize = 0;
				mTotalSize = -1;
			} else {
				File file = new File(cachePath);
				if (file.exists() && file.canWrite() && file.isFile()) {
					// The saved offset is trusted only if the file on disk has exactly that
					// length. Example: saved total 1000, current 400, file 400 resumes at 400. A
					// file of 350 restarts at 0. Current 1000 with a file of 1000 skips the
					// download.
					if (file.length() == mDownSize) {
						if (mDownSize == mTotalSize) {
							needDownload = false;
						}
					} else {
						mDownSize = 0;
					}
				} else {
					mDownSize = 0;
				}
			}
		}

		return true;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		if(!prepareDownload()) {
			return false;
		}
		boolean downloaded;
		if (!needDownload) {
			// No transfer happens here, so the bar is filled directly and the cached file goes
			// straight to the signature check.
			this.publishProgress(100, 100);
			downloaded = true;
		} else {
			downloaded = HttpRequest.downloadSoftware(downloadUrl, cachePath, mDownSize,
					this);
		}
		if (!downloaded) {
			return false;
		}
		// This runs on freshly downloaded and already cached files alike. A mismatching package is
		// deleted, so the next run cannot reuse it.
		if (!isSignedLikeThisApp(cachePath)) {
			DDLog.e(TAG, "downloaded package signature does not match: " + cachePath);
			new File(cachePath).delete();
			return false;
		}
		return true;
	}

	private boolean isSignedLikeThisApp(String apkPath) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// A missing or empty signature list on the package counts as a mismatch, so an
			// unsigned or unreadable archive is never accepted.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed == null || installed.signatures == null) {
				return false;
			}
			// Comparing as sets ignores order and duplicates. The check passes only when both
			// sides hold exactly the same signatures.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// When cancelled, the progress notification is left as it is and nothing is installed.
		if (Cancel) {
			return;
		} else {
			notificationManager.cancel(progressNotifyId);
		}

		if (result == false) {
			// Tapping the failure notification opens RingToneMelnodexActivity with extra
			// "update_fail" = "yes". SINGLE_TOP reuses the instance if it is already on top.
			// Auto-cancel removes the entry once tapped.
			Intent intent = new Intent(context, RingToneMelnodexActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("update_fail", "yes");
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
			failNotification = new Notification.Builder(context)
					.setSmallIcon(R.drawable.melnodex_icon)//设置通知图标
					.setTicker("下载失败")
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.setContentTitle("铃声多多")
					.setContentText("铃声多多升级失败，请稍后再试")
					.setContentIntent(pendingIntent)
					.build();

			notificationManager.notify(failNotifyId, failNotification);
		} else {
			CommonUtils.installPackage(cachePath);
		}
	}

	//一般两个参数，第一个为更新notification的总量，第二个参数为更细notification的进度
	@Override
	protected void onProgressUpdate(Integer... values) {
		DDLog.d(TAG, "onProgressUpdate: progress = " + values[1]);
		// progressNotification stays null if Cancel was already set in onPreExecute, and then
		// updates are dropped.
		if (progressNotification != null) {
			progressNotification.contentView.setProgressBar(R.id.down_progress_bar, 100, values[1], false);
			notificationManager.notify(progressNotifyId, progressNotification);
		}
	}

	private void showProgressNotification(int progress) {
		if(Cancel) {
			return;
		}

		int icon = R.drawable.icon_download;//声明图标，状态栏和notification
		final Intent notificationIntent = new Intent(context, RingToneMelnodexActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		progressNotification = new Notification(icon, "铃声多多", System.currentTimeMillis());//创建Notification对象
		DDLog.d(TAG, "package name: " + context.getPackageName());
		progressNotification.contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		// The custom layout is rebuilt on every call. onProgressUpdate later changes only its
		// progress bar.
		progressNotification.contentView = new RemoteViews(context.getPackageName(), R.layout.download_notif);
		progressNotification.contentView.setProgressBar(R.id.down_progress_bar, 100, progress, false);
		progressNotification.contentView.setTextViewText(R.id.down_tv, "正在下载铃声多多...");

		notificationManager.notify(progressNotifyId, progressNotification);
	}

	@Override
	public void onDownloadProgress(long currentSize) {
		mDownSize = currentSize;
		// Example: total 2,000,000 and current 500,000 give 25. lastProgress starts at 0, so the
		// first publish happens at 1%.
		int progress = (int) (100.0f * mDownSize / mTotalSize);
		// Both the SharedPref write and the notification update happen only when the whole
		// percentage changes. That limits them to about a hundred per download.
		if (progress == lastProgress) {
			return;
		}
		lastProgress = progress;

		DDLog.d(TAG, "onDownloadProgtess, downSize = " + currentSize + ", totalSize = " + mTotalSize + ", progress = " + lastProgress);

		SharedPref.savePrefLong(context, cacheName + ":current", currentSize);

		this.publishProgress(100, lastProgress);
	}

	@Override
	public void onDownloadFinish() {
		DDLog.d(TAG, "onDownloadFinish");
		// Saving current equal to total lets a later run with an intact file skip the download in
		// prepareDownload.
		SharedPref.savePrefLong(context, cacheName + ":current", mTotalSize);

		this.publishProgress(100, 100);
	}

	@Override
	public void onDownloadStart(long totalSize) {
		DDLog.d(TAG, "onDownloadStart, totalsize:" + totalSize);
		SharedPref.savePrefLong(context, cacheName + ":total", totalSize);
		// If the reported size differs from the stored one, the earlier offset no longer applies,
		// so progress is counted from 0.
		if(mTotalSize != totalSize) {
			mTotalSize = totalSize;
			mDownSize = 0;
		}
	}

	@Override
	public void onDownloadCancel() {

	}

	@Override
	public void onDownloadFailed(int reason) {

	}
}
