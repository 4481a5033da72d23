/*
 * Deletes the cache groups a user selected, off the UI thread, while a dialog that cannot be
 * cancelled names the group being cleared. selectedItems is indexed like cacheTypeLabels:
 * thumbnails and temporary images, preview videos, favourite pictures, DIY short videos, and music
 * cache. Each group maps to one or more directories from DirManager. doInBackground publishes a
 * group's index before deleting it, and onProgressUpdate turns that index into the dialog message.
 * onPostExecute then closes the dialog and shows a completion toast.
 */
package com.soldaren.wallpaper.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.cache.EExternalCacheDir;
import com.soldaren.wallpaper.cache.EExternalFileDir;

import java.io.File;

public class DeleteCacheTask extends AsyncTask<Void, Integer, Boolean> {
	private Context context;
	/**
	 * Needs at least five entries, since doInBackground reads indices 0 to 4 every time.
	 */
	private boolean[] selectedItems;
	private ProgressDialog progressDialog = null;
	final static String[] cacheTypeLabels = {"缩略图和临时图片", "预览视频", "收藏图片", "DIY小视频", "音乐缓存"};

	/**
	 * Package-private, so only classes in this package can create the task.
	 */
	DeleteCacheTask(Context context, boolean[] selectedItems) {
		this.selectedItems = selectedItems;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		// Created on the UI thread before the background work starts, so the dialog already exists
		// when progress updates and onPostExecute use it.
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(false);
		progressDialog.setTitle("清理缓存");
		progressDialog.setMessage("准备中...");
		progressDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... voids) {
		// Publishing before the deletions lets the message show which group is being cleared while
		// that group runs.
		if (selectedItems[0]) {
			publishProgress(0);
			FileUtil.deleteFile(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.CACHE));
			FileUtil.deleteFile(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.LIST));
			FileUtil.deleteFile(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.AUTO_CHANGE));
			FileUtil.deleteFile(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.IMAGE));
			FileUtil.deleteFile(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.VIDEO_THUMB));
			FileUtil.deleteFile(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.VIDEO_THUMB));
		}
		if (selectedItems[1]) {
			publishProgress(1);
			FileUtil.deleteFile(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.RECORD));
			FileUtil.deleteFile(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.VIDEO));
		}

		if (selectedItems[2]) {
			publishProgress(2);
			// This group takes a file directory given as a path string and wraps it in a File,
			// unlike the cache groups.
			String userPicDirStr = DirManager.getInstance().getExternalFileDir(EExternalFileDir.USER_VIDEO);
			File file = new File(userPicDirStr);
			FileUtil.deleteFile(file);
		}

		if (selectedItems[3]) {
			publishProgress(3);
			FileUtil.deleteFile(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.AE_TEMPLATE));
			FileUtil.deleteFile(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.LS_BOX));
			FileUtil.deleteFile(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.FONT));
		}

		if (selectedItems[4]) {
			publishProgress(4);
			FileUtil.deleteFile(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.RINGTONE));
		}
		// Always returns true, and onPostExecute does not read the result.
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		progressDialog.dismiss();
		ToastUtil.showShort("缓存清理已完成");
	}

	@Override
	protected void onProgressUpdate(Integer... numbers) {
		switch (numbers[0]) {
			case 0:
				progressDialog.setMessage("正在清理缩略图和临时图片...");
				break;
			case 1:
				progressDialog.setMessage("正在清理预览视频...");
				break;
			case 2:
				progressDialog.setMessage("正在清理收藏图片...");
				break;
			case 3:
				progressDialog.setMessage("正在清理DIY小视频...");
				break;
			case 4:
				progressDialog.setMessage("正在清理音乐缓存...");
				break;
		}
	}

	@Override
	protected void onCancelled() {

	}
}
