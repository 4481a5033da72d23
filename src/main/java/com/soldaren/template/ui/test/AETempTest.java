/*
 * Test download path for AE templates: instead of fetching over the network, it copies a zip from
 * the app's assets and unzips it, sending the same listener callbacks as a real
 * AETempDownloadTask. downloadReady builds an AssetAETempDownloadTask, attaches a listener that
 * updates the progress button's text and state at each stage, and starts the task. The listener
 * keeps the config and JSON data from onParseAETemp so that onDownloadFontFinish can open
 * AETempRecordActivity with them.
 */
package com.soldaren.template.ui.test;

import android.app.Activity;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.ui.view.DownloadProgressButton;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.template.model.AEConfigData;
import com.soldaren.template.model.AEJsonData;
import com.soldaren.template.model.AETempData;
import com.soldaren.template.model.FontData;
import com.soldaren.template.ui.aetemp.AETempDownloadTask;
import com.soldaren.template.ui.aetemp.AETempRecordActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 测试类
 */
public enum AETempTest {
	/**
	 * Single enum constant, so downloadReady is reached as AETempTest.Ins.
	 */
	Ins;

	/* 是否使用测试类 */
	public static boolean TEST = false;

	/**
	 * Returns at once with no feedback if activity or button is null; data must be non-null
	 * because its getters are called unguarded. State 1 puts the button into progress mode, and
	 * state 0 with the start label returns it to idle.
	 */
	public void downloadReady(Activity activity, DownloadProgressButton progressButton, AETempData data, int position) {
		if (activity == null || progressButton == null) {
			return;
		}
		progressButton.setState(1);
		progressButton.setProgressText("准备中...", 0);
		AETempDownloadTask downloadTask = new AssetAETempDownloadTask(data.getType(), data.getUrl(), data.getId(), data.getFont());
		downloadTask.setDownloadListener(new AETempDownloadTask.IAETempDownloadListener() {
			// Set by onParseAETemp and read in onDownloadFontFinish; both stay null if the parse
			// callback has not run before fonts finish.
			private AEConfigData configData = null;
			private AEJsonData jsonData = null;

			@Override
			public void onDownloadStart(long totalSize) {
				progressButton.setProgressText("下载中...0%", 0);
			}

			@Override
			public void onDownloadProgress(long currentSize, long totalSize) {
				// The percent is computed in long before the cast: 512 of 2048 bytes gives
				// 512*100/2048 = 25. Multiplying first keeps precision, and doing it in long keeps
				// large sizes from overflowing.
				int progress = (int) (currentSize * 100 / totalSize);
				progressButton.setProgressText("下载中..." + progress + "%", progress);
			}

			@Override
			public void onDownloadFinish() {
				progressButton.setProgressText("解压中...", 100);
			}

			@Override
			public void onDownloadFailed(String reason) {
				// Each failure and cancel path resets the button to state 0 with the start label
				// so the user can try again.
				ToastUtil.showLong("下载失败");
				progressButton.setState(0);
				progressButton.setCurrentText("开始制作");
			}

			@Override
			public void onUnZipStart() {
				progressButton.setProgressText("解压中...", 100);
			}

			@Override
			public void onUnZipFinish(String tempPath) {
			}

			@Override
			public void onUnZipFailed(String reason) {
				ToastUtil.showLong("解压失败");
				progressButton.setState(0);
				progressButton.setCurrentText("开始制作");
			}

			@Override
			public void onParseAETemp(AEConfigData configData, AEJsonData jsonData) {
				this.configData = configData;
				this.jsonData = jsonData;
			}

			@Override
			public void onDownloadFontStart() {
				progressButton.setProgressText("字体下载中...", 100);
			}

			@Override
			public void onDownloadFontFinish(String fonpath) {
				progressButton.setState(0);
				progressButton.setCurrentText("开始制作");

				// The record screen opens only here, after the font step finishes; the button is
				// reset first so it is idle when the user comes back.
				AETempRecordActivity.start(activity, position, data, fonpath, configData, jsonData);
			}

			@Override
			public void onDownloadFontFailed(String reason) {

			}

			@Override
			public void onDownloadCancel() {
				progressButton.setState(0);
				progressButton.setCurrentText("开始制作");
			}
		});
		downloadTask.start();
	}

	/**
	 * Overrides only the fetch step: url is opened as an asset path, not a network address.
	 */
	private class AssetAETempDownloadTask extends AETempDownloadTask {
		AssetAETempDownloadTask(int type, String url, int dataId, List<FontData> fonts) {
			super(type, url, dataId, fonts);
		}

		@Override
		protected boolean downloadAETemp(String url, File tempFile) {
//			工程文件下载
			tempFile.mkdirs();

			// tempFile is the extract directory and the zip is staged beside it as tempFile plus
			// .tmp; any leftover staging file is deleted first so the copy starts fresh.
			File destFile = new File(tempFile.toString()+".tmp");
			if (destFile.exists()) {
				destFile.delete();
			}
			boolean isSuccess = false;
			try {
				// An IOException from opening the asset leaves isSuccess false, so a missing asset
				// ends in the same failure notice as a failed copy.
				isSuccess = FileUtil.fileCopy(BaseApplicatoin.getContext().getResources().getAssets().open(url), destFile);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (!isSuccess) {
				notifyDownloadFailed("拷贝文件失败");
				return false;
			}

//			文件解压
			notifyUnZipStart();
			// On failure this sends the unzip-failed notice, not a download failure, and returns
			// false.
			if (!FileUtil.unzip(destFile, tempFile)) {
				notifyUnZipFailed("解压失败");
				return false;
			}
			// Reports the extract directory path to listeners before returning success to the
			// caller.
			notifyUnZipFinish(tempFile.toString());
			return true;
		}
	}
}
