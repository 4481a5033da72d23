/*
 * Runs on its own thread to prepare one template directory. A cached directory is reused only if
 * both its config and the JSON it names parse. Otherwise the directory is deleted, the archive is
 * downloaded, unzipped and parsed again. Fonts are then fetched one by one. Every stage is
 * reported through notify methods, which post to the main thread and read the listener again when
 * the posted task runs. The cancel flag is read between fonts and, during the archive download, on
 * each progress event.
 */
package com.soldaren.template.ui.aetemp;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.HttpRequest;
import com.soldaren.common.net.IDownSoftListener;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.template.App;
import com.soldaren.template.model.AEConfigData;
import com.soldaren.template.model.AEJsonData;
import com.soldaren.template.model.FontData;

import java.io.File;
import java.util.List;

public class AETempDownloadTask extends Thread {
	private static final String TAG = "AETempDownloadTask";
	/**
	 * Fonts fetched after the template parses; may be null or empty, which ends the font stage at
	 * once.
	 */
	private final List<FontData> fonts;
	private int id;
	protected String url;
	private String tempDirPath;
	/**
	 * Set from another thread by cancel() and polled by the download callback and the font loop.
	 */
	protected boolean cancel = false;
	/**
	 * Time of the last forwarded progress event, used to send at most one update every 300 ms.
	 */
	private long lastProgressTime = 0;
	private IAETempDownloadListener listener;

	public AETempDownloadTask(int id, String url, int templateId, List<FontData> fontData) {
		// The config must give a cache folder, or construction fails with a RuntimeException.
		String parentDir = App.getConfig().config().getAETemplateDir();
		if (parentDir == null)
			throw new RuntimeException("The AE template cache folder cannot be null!");

		this.id = id;
		this.url = url;
		// Plain string concatenation, so the folder path must already end with a separator for the
		// template id to become a subfolder.
		this.tempDirPath = parentDir + templateId;
		this.fonts = fontData;
	}

	@Override
	public void run() {
		File tmpDir = new File(tempDirPath);
		AEConfigData config = null;
		AEJsonData aeJsonData = null;
		// A directory whose config or JSON fails to parse is removed, so the download below starts
		// from scratch.
		if (tmpDir.exists()) {
			config = parseAEConfigData(tmpDir);
			if (config == null) {
				FileUtil.deleteFile(tmpDir);
			} else {
				aeJsonData = parseAEJsonData(new File(tmpDir, config.getAeJson()));
				if (aeJsonData == null) {
					FileUtil.deleteFile(tmpDir);
				}
			}
		}
		if (config == null || aeJsonData == null) {
			// Download and unzip failures are reported inside downloadAETemp, so this return sends
			// no further event.
			if (!downloadAETemp(url, tmpDir)) {
				return;
			}
			config = parseAEConfigData(tmpDir);
			if (config != null && config.getAeJson() != null) {
				aeJsonData = parseAEJsonData(new File(tmpDir, config.getAeJson()));
			}
		}
		if (config != null && aeJsonData != null) {
			notifyParseAETemp(config, aeJsonData);
			// 下载字体
			downloadFonts();
		} else {
			// Any parse failure after a fresh download is reported through the unzip failure
			// callback.
			notifyUnZipFailed("解析模板失败");
			return;
		}
	}

	private void downloadFonts() {
		notifyDownloadFontStart();
		// With no fonts, start is still sent before finish, so listeners always see the pair.
		if (fonts == null || fonts.size() == 0) {
			notifyDownloadFontFinish(tempDirPath);
			return;
		}

		for (FontData fontData : fonts) {
			if (cancel) {
				notifyDownloadCancel();
				return;
			}
			// Entries without a URL or a name are skipped without a failure event.
			if (fontData == null || fontData.getUrl() == null || fontData.getUrl().isEmpty() || fontData.getPinyin() == null) {
				continue;
			}
			File file = FontLibrary.downloadFont(fontData.getUrl(), fontData.getPinyin(), id);
			// One failed font is reported, but the loop goes on and finish is still sent at the
			// end.
			if (file == null) {
				notifyDownloadFontFailed("下载字体"+fontData.getPinyin()+"失败");
				DDLog.e(TAG, "downloadFont: 下载字体" + fontData.getPinyin() + "失败 url=" + fontData.getUrl());
			} else {
				DDLog.d(TAG, "downloadFont: 下载字体" + fontData.getPinyin() + "成功");
			}
		}
		notifyDownloadFontFinish(tempDirPath);
	}

	public void cancel() {
		cancel = true;

	}

	protected boolean downloadAETemp(String url, File tmpDir) {
		tmpDir.mkdirs();

		// The archive sits beside the template folder as "<folder>.tmp"; a stale copy is deleted
		// first.
		File zipFile = new File(tmpDir.toString() + ".tmp");
		if (zipFile.exists()) {
			//noinspection ResultOfMethodCallIgnored
			zipFile.delete();
		}

		// One-element array the HTTP call polls for cancellation. Here it mirrors the field on
		// each progress event, so a cancel takes effect only when progress next arrives.
		Boolean[] cancel = new Boolean[1];
		cancel[0] = false;
		if (!HttpRequest.downloadFile(url, zipFile.getPath(), 0, cancel, new IDownSoftListener() {
			@Override
			public void onDownloadCancel() {
				notifyDownloadCancel();
			}

			@Override
			public void onDownloadFailed(int errCode) {
				notifyDownloadFailed("下载失败 " + errCode);
			}

			@Override
			public void onDownloadFinish() {
				notifyDownloadFinish();
			}

			@Override
			public void onDownloadProgress(long downloadSize, long totalSize) {
				notifyDownloadProgress(downloadSize, totalSize);
				if (AETempDownloadTask.this.cancel) {
					cancel[0] = true;
				}
			}

			@Override
			public void onDownloadStart(long totalSize) {
				notifyDownloadStart(totalSize);
			}
		})) {
			return false;
		}

		notifyUnZipStart();
		if (!FileUtil.unzip(zipFile, tmpDir)) {
			notifyUnZipFailed("解压失败");
			return false;
		}

		notifyUnZipFinish(tmpDir.toString());

		return true;
	}

	protected void notifyDownloadFailed(final String msg) {
		if (this.listener != null) {
			// The listener is checked again on the main thread because setDownloadListener may
			// have changed it before the task runs.
			AppExecutors.getInstance().mainThread().execute(() -> {
				if (listener != null) {
					listener.onDownloadFailed(msg);
				}
			});
		}
	}

	protected void notifyUnZipFailed(final String msg) {
		if (this.listener != null) {
			AppExecutors.getInstance().mainThread().execute(() -> {
				if (listener != null) {
					listener.onUnZipFailed(msg);
				}
			});
		}
	}

	protected void notifyUnZipFinish(final String path) {
		if (this.listener != null) {
			AppExecutors.getInstance().mainThread().execute(() -> {
				if (listener != null) {
					listener.onUnZipFinish(path);
				}
			});
		}
	}

	protected void notifyUnZipStart() {
		if (this.listener != null) {
			AppExecutors.getInstance().mainThread().execute(() -> {
				if (listener != null) {
					listener.onUnZipStart();
				}
			});
		}
	}

	public void setDownloadListener(IAETempDownloadListener listener) {
		this.listener = listener;
	}

	/**
	 * Each callback is an empty default, so subclasses override only the stages they need.
	 */
	public static abstract class IAETempDownloadListener {

		public void onDownloadCancel() {
		}

		public void onDownloadFailed(String msg) {
		}

		public void onDownloadFinish() {
		}

		public void onDownloadProgress(long downloadedSize, long totalSize) {
		}

		public void onDownloadStart(long totalSize) {
		}

		public void onDownloadFontFinish(String path) {

		}

		public void onDownloadFontFailed(String msg) {

		}

		public void onDownloadFontStart() {

		}

		public void onUnZipFailed(String msg) {

		}

		public void onUnZipFinish(String path) {

		}

		public void onUnZipStart() {

		}

		public void onParseAETemp(AEConfigData config, AEJsonData aeJsonData) {

		}
	}

	private void notifyDownloadProgress(final long downloadedSize, final long totalSize) {
		if (this.listener == null) {
			return;
		}

		long curTime = System.currentTimeMillis();
		// Updates inside 300 ms of the last one sent are dropped, including the final one if it
		// comes too soon.
		if (curTime - lastProgressTime < 300) {
			return;
		}
		lastProgressTime = curTime;

		AppExecutors.getInstance().mainThread().execute(() -> {
			final IAETempDownloadListener listener = this.listener;
			if (listener != null) {
				listener.onDownloadProgress(downloadedSize, totalSize);
			}
		});
	}

	private void notifyDownloadStart(final long totalSize) {
		if (this.listener != null) {
			AppExecutors.getInstance().mainThread().execute(() -> {
				if (listener != null) {
					listener.onDownloadStart(totalSize);
				}
			});
		}
	}

	private void notifyDownloadFinish() {
		if (this.listener != null) {
			AppExecutors.getInstance().mainThread().execute(() -> {
				if (listener != null) {
					listener.onDownloadFinish();
				}
			});
		}
	}

	private void notifyDownloadFontStart() {
		if (this.listener != null) {
			AppExecutors.getInstance().mainThread().execute(() -> {
				if (listener != null) {
					listener.onDownloadFontStart();
				}
			});
		}
	}

	private void notifyDownloadFontFailed(String msg) {
		if (this.listener != null) {
			AppExecutors.getInstance().mainThread().execute(() -> {
				if (listener != null) {
					listener.onDownloadFontFailed(msg);
				}
			});
		}
	}

	private void notifyDownloadFontFinish(String path) {
		if (this.listener != null) {
			AppExecutors.getInstance().mainThread().execute(() -> {
				if (listener != null) {
					listener.onDownloadFontFinish(path);
				}
			});
		}
	}

	private void notifyDownloadCancel() {
		if (this.listener != null) {
			AppExecutors.getInstance().mainThread().execute(() -> {
				if (listener != null) {
					listener.onDownloadCancel();
				}
			});
		}
	}

	private void notifyParseAETemp(AEConfigData config, AEJsonData aeJsonData) {
		if (this.listener != null) {
			AppExecutors.getInstance().mainThread().execute(() -> {
				if (listener != null) {
					listener.onParseAETemp(config, aeJsonData);
				}
			});
		}
	}

	private AEJsonData parseAEJsonData(File aejson) {
		return AEZipParserManager.getAEZipParser().getAEJsonData(aejson, id);
	}

	/**
	 * Returns null unless the JSON name, elements and ranges are all present; run treats null as a
	 * broken cache or a failed parse.
	 */
	private AEConfigData parseAEConfigData(File tmpDir) {
		AEConfigData aeConfigData = AEZipParserManager.getAEZipParser().getAEConfigData(tmpDir, id);
		if (aeConfigData == null
				|| aeConfigData.getAeJson() == null
				|| aeConfigData.getElements() == null
				|| aeConfigData.getRanges() == null) {
			return null;
		}
		return aeConfigData;
	}

}
