/*
 * Renders a slideshow into a video file in the background, adds background music to it, moves the
 * result to a path the caller chose and registers it in the user-made list. prepare() fills a
 * SlideRecordData and queues startRecord() on a pool thread. The drawing pad writes a fixed
 * intermediate file; when it completes, VideoOneDo is started on that file, and when VideoOneDo
 * completes it hands its output path to moveRecordedFile(). The recording, cancelled and finished
 * flags are shared by these callbacks and by cancel(). Outcomes reach the UI only as local
 * broadcasts with the ACTION_ constants, and errors carry a code under KEY_ENCODE_ERROR_CODE.
 */
package com.soldaren.wallpaper.slide;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;

import com.lansosdk.box.onDrawPadCompletedListener;
import com.lansosdk.box.onDrawPadErrorListener;
import com.lansosdk.box.onDrawPadProgressListener;
import com.lansosdk.videoeditor.DrawPadPictureExecute;
import com.lansosdk.videoeditor.VideoOneDo;
import com.lansosdk.videoeditor.onVideoOneDoCompletedListener;
import com.lansosdk.videoeditor.onVideoOneDoErrorListener;
import com.lansosdk.videoeditor.onVideoOneDoProgressListener;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.CacheUtil;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.cache.EExternalCacheDir;
import com.soldaren.wallpaper.cache.EExternalFileDir;
import com.soldaren.wallpaper.list.UserMadeList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.SlideSourceData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.FormatUtils;
import com.soldaren.wallpaper.utils.ThreadPoolManager;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * The single instance Ins holds the state of one recording at a time; a second prepare() while one
 * is recording is refused with ERROR_ALREADY_RECORDING.
 */
public enum SlideRecordVideoService {
	Ins;

	/**
	 * Negative codes sent as the int extra KEY_ENCODE_ERROR_CODE of ACTION_ENCODE_ERROR; each
	 * names the step that failed, e.g. ERROR_AUDIO_START when VideoOneDo.start() returns false.
	 */
	public static final int ERROR_ALREADY_RECORDING = -101;
	public static final int ERROR_INVALID_STATE = -102;
	public static final int ERROR_INVALID_DURATION = -103;
	public static final int ERROR_LSBOX_UNAVAILABLE = -104;
	public static final int ERROR_DRAWPAD_START = -105;
	public static final int ERROR_DRAWPAD = -106;
	public static final int ERROR_VIDEO_ONE_DO = -107;
	public static final int ERROR_RENAME = -108;
	public static final int ERROR_AUDIO_START = -109;

	static final String TAG = SlideRecordVideoService.class.getSimpleName();
	/**
	 * Resolved once, when the enum is loaded. The pad output and the VideoOneDo input are both
	 * RECORD_DIR + OUTPUT_FILE_NAME, so there is one intermediate file, which startRecord()
	 * deletes before each run.
	 */
	static final String RECORD_DIR = DirManager.getInstance().getCacheDir(EExternalCacheDir.RECORD);
	private static final String OUTPUT_FILE_NAME = "slide.mp4";
	/**
	 * Bounds in milliseconds for recordData.duration, checked in checkRecordConditions(): 1000 to
	 * 600000 (10 * 60 * 1000), with both ends allowed.
	 */
	private static final long MIN_DURATION_MS = 1000;
	private static final long MAX_DURATION_MS = 10 * 60 * 1000;

	public static final String ACTION_ENCODE_START = "action_encode_start";
	public static final String ACTION_ENCODE_PROGRESS = "action_encode_progress";
	public static final String ACTION_ENCODE_FINISH = "action_encode_finish";
	public static final String ACTION_ENCODE_CANCEL = "action_encode_cancel";
	public static final String ACTION_ENCODE_ERROR = "action_encode_error";
	public static final String KEY_ENCODE_ERROR_CODE = "key_encode_error_code" ;

	/**
	 * Static, so it reaches the instance through Ins; VideoOneDo progress goes through the same
	 * reportProgress() as pad progress and overwrites the same recordData.progress.
	 */
	private static final onVideoOneDoProgressListener videoOneDoProgressListener = new onVideoOneDoProgressListener() {
		@Override
		public void onProgress(int progress) {
			Ins.reportProgress(progress);
		}
	};

	/**
	 * Set true in prepare() before the pool task runs; cleared by reset(), by each later failure,
	 * by cancel() and after a successful move. isRecording() exposes it.
	 */
	boolean recording = false;
	/**
	 * Set at the start of moveRecordedFile(), before the rename; from then on cancel() only shows
	 * a toast.
	 */
	private boolean finished = false;//是否已经生成视频并重命名了
	/**
	 * Set by cancel(); startRecord() checks it before resuming the pad, and moveRecordedFile()
	 * returns without moving anything when it is set.
	 */
	boolean cancelled = false;

	/**
	 * Time of the last progress broadcast; it is 0 after reset(), so the first progress callback
	 * always broadcasts.
	 */
	private long lastProgressTime = 0;
	/**
	 * Set once startRecord() passes its checks; moveRecordedFile() logs the time elapsed since
	 * then.
	 */
	private long startTime = 0;

	SlideRecordData recordData;
	private SlideAnimationController animationController;
	private ArrayList<SlideSourceData> sourceList;
	/**
	 * The live pad and music job; cancel() stops and releases whichever is non-null and sets it to
	 * null.
	 */
	DrawPadPictureExecute mDrawPad;
	VideoOneDo videoOneDo;

	private final onDrawPadProgressListener drawPadProgressListener = new onDrawPadProgressListener() {
		@Override
		public void onProgress(DrawPadPictureExecute v, int progress) {
			// 录制进度.
			reportProgress(progress);
		}
	};
	private final onDrawPadCompletedListener drawPadCompletedListener = new onDrawPadCompletedListener() {

		@Override
		public void onCompleted(DrawPadPictureExecute v) {
			DDLog.d(TAG, "record finish");
			// 画面录制完成后再添加背景音乐
			startVideoOneDo();
		}
	};
	/**
	 * A pad error clears recording and reports ERROR_DRAWPAD; the library's what code is not
	 * passed on.
	 */
	private final onDrawPadErrorListener drawPadErrorListener = new onDrawPadErrorListener() {
		@Override
		public void onError(DrawPadPictureExecute v, final int what) {
			recording = false;
			reportError(ERROR_DRAWPAD);
		}
	};

	/**
	 * It is VideoOneDo's destination path, not RECORD_DIR + OUTPUT_FILE_NAME, that gets moved to
	 * the final location.
	 */
	private final onVideoOneDoCompletedListener videoOneDoCompletedListener = new onVideoOneDoCompletedListener() {

		@Override
		public void onCompleted(VideoOneDo v) {
			DDLog.d(TAG, "videoOneDo complete: " + v.getDstPathName());
			String filePath = v.getDstPathName();
			moveRecordedFile(filePath);
		}
	};

	private final onVideoOneDoErrorListener videoOneDoErrorListener = new onVideoOneDoErrorListener() {
		@Override
		public void onError(VideoOneDo v, int what) {
			recording = false;
			reportError(ERROR_VIDEO_ONE_DO);
		}
	};

	/**
	 * Null before the first prepare() and after reset(); the progress broadcast carries no value,
	 * so the latest progress is available only through this object's getProgress().
	 */
	public SlideRecordData getRecordData() {
		return recordData;
	}

	// 准备录制参数，并在后台线程开始录制
	public void prepare(Context context, SlideAnimationController animationController,
						String musicPath,
						String dirPath, String fileName, String thumbPath,
						int width, int height, ArrayList<SlideSourceData> sourceList) {
		// A running recording is left alone; only the error broadcast is sent, and the current
		// recordData stays in place.
		if (recording) {
			reportError(ERROR_ALREADY_RECORDING);
			return;
		}

		// reset() clears the flags and the old pad and VideoOneDo references before the new
		// parameters are stored; a null controller then fails with ERROR_INVALID_STATE and leaves
		// recordData null.
		reset();
		this.animationController = animationController;
		this.sourceList = sourceList;

		if (this.animationController == null) {
			reportError(ERROR_INVALID_STATE);
			return;
		}

		recordData = new SlideRecordData();
		recordData.musicPath = musicPath;
		recordData.dirPath = dirPath;
		recordData.fileName = fileName;
		recordData.thumbPath = thumbPath;
		recordData.width = width;
		recordData.height = height;
		recordData.progress = 0;
		// Duration is the controller's total time plus 40 ms; e.g. a 5000 ms slideshow records
		// 5040 ms, which lies inside the 1000 to 600000 range checked later.
		recordData.duration = this.animationController.getAllTime() + 40;
		// dataid hashes the full target path, so recording to the same dirPath and fileName gives
		// the same id.
		recordData.dataid = CacheUtil.getPathHash(recordData.dirPath + recordData.fileName);
		recordData.size_in_byte = 0;
		// A provisional date; onRecordSaved() replaces it with CommonUtils.formatDate() once the
		// file is saved.
		recordData.upload_date = DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date()).toString();
		// recording becomes true here, before startRecord runs on the pool thread.
		recording = true;
		// startRecord() runs on the pool thread, and its checks and failures are reported from
		// there.
		ThreadPoolManager.getInstance().submit(new RecordPrepareTask());
	}

	/**
	 * A missing music file, a null dirPath or fileName, or a duration outside the bounds clears
	 * recording, broadcasts the error and returns false, so startRecord() stops before
	 * ACTION_ENCODE_START is sent.
	 */
	private boolean checkRecordConditions() {
		if (animationController == null || !FileUtil.fileExists(recordData.musicPath)
		    || recordData.dirPath == null || recordData.fileName == null) {
			recording = false;
			reportError(ERROR_INVALID_STATE);
			return false;
		}

		if (recordData.duration < MIN_DURATION_MS || recordData.duration > MAX_DURATION_MS) {
			recording = false;
			reportError(ERROR_INVALID_DURATION);
			return false;
		}

		return true;
	}

	final void startRecord() {
		if (!checkRecordConditions()) {
			return;
		}
		// ACTION_ENCODE_START goes out only after the checks pass; failures later in this method
		// still follow it as error broadcasts.
		broadcastEncodeStart();
		recording = true;
		startTime = System.currentTimeMillis();

		// The SDK is initialised for each recording; if that fails, recording is cleared and
		// ERROR_LSBOX_UNAVAILABLE is reported.
		if (!SlideLsboxUtils.initSdk()) {
			recording = false;
			reportError(ERROR_LSBOX_UNAVAILABLE);
			return;
		}
		// The intermediate file from an earlier run is removed so the pad writes a new one.
		if (FileUtil.fileExists(RECORD_DIR + OUTPUT_FILE_NAME)) {
			FileUtil.deleteFile(new File(RECORD_DIR + OUTPUT_FILE_NAME));
		}
		int bitrate = 1000000;
		try {
			mDrawPad = new DrawPadPictureExecute(BaseApplicatoin.getContext(),
					recordData.width, recordData.height, recordData.duration, 25, bitrate, RECORD_DIR + OUTPUT_FILE_NAME);
			// The pad is paused before it starts, so nothing is recorded while the controller is
			// handed the pad and the listeners are attached; resumeRecord() below begins the
			// actual recording.
			mDrawPad.pauseRecord();
			if (!mDrawPad.startDrawPad()) {
				recording = false;
				reportError(ERROR_DRAWPAD_START);
				return;
			}
			animationController.drawOnDrawPad(mDrawPad, recordData.width, recordData.height);
			// cancel() may run meanwhile and null mDrawPad. In that case recording is not resumed and
			// any pad created here is released.
			if (!cancelled && mDrawPad != null) {
				mDrawPad.setDrawPadErrorListener(drawPadErrorListener);
				mDrawPad.setDrawPadProgressListener(drawPadProgressListener);
				mDrawPad.setDrawPadCompletedListener(drawPadCompletedListener);

				mDrawPad.resumeRecord();
				DDLog.d(TAG, "drawPad start");
			} else {
				recording = false;
				if (mDrawPad != null) {
					mDrawPad.release();
					mDrawPad = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			recording = false;
			reportError(ERROR_DRAWPAD);
		}
	}

	public void cancel() {
		// Once finished is set, the output is already being moved, so cancelling is refused with a
		// toast.
		if (finished) {
			ToastUtil.showShort("录制马上完成了");
			return;
		}

		DDLog.d(TAG, "record video cancel");
		// cancelled is set before anything is released, so that startRecord() and
		// moveRecordedFile(), if they run afterwards, skip resuming and moving.
		cancelled = true;
		recording = false;
		// The reference is set to null so that a startRecord() still in progress sees mDrawPad ==
		// null and does not resume recording.
		if (mDrawPad != null) {
			mDrawPad.pauseRecord();
			mDrawPad.release();
			mDrawPad = null;
		}
		if (videoOneDo != null) {
			videoOneDo.stop();
			videoOneDo.release();
			videoOneDo = null;
		}

		// The cancel broadcast goes out even when neither the pad nor VideoOneDo had been created
		// yet.
		notifyCancel();
	}

	public boolean isRecording() {
		return recording;
	}

	/**
	 * Parameters and results of the current recording. duration is in milliseconds and includes
	 * the extra 40 ms from prepare(), progress is the last value from either stage, and
	 * size_in_byte is filled only after a successful save.
	 */
	public static class SlideRecordData {
		String musicPath;
		private String dirPath;
		private String fileName;
		private String thumbPath;
		private String upload_date;
		int duration;
		private int width;
		private int height;
		private int size_in_byte;
		private int progress;
		private int dataid;

		public String getFileName() {
			return fileName;
		}

		public int getAllTime() {
			return duration;
		}

		public int getDataid() {
			return dataid;
		}

		public int getHeight() {
			return height;
		}

		public int getProgress() {
			return progress;
		}

		public String getThumbPath() {
			return thumbPath;
		}

		public int getWidth() {
			return width;
		}

		public String getMusicPath() {
			return musicPath;
		}

		public int getSizeInByte() {
			return size_in_byte;
		}

		public String getUploadDate() {
			return upload_date;
		}

		public String getDirPath() {
			return dirPath;
		}
	}

	/**
	 * Drops every reference and flag of the enum; prepare() calls it first, so no state from an
	 * earlier recording carries over.
	 */
	public void reset() {
		recording = false;
		finished = false;
		cancelled = false;
		recordData = null;
		animationController = null;
		sourceList = null;
		mDrawPad = null;
		videoOneDo = null;
		lastProgressTime = 0;
		startTime = 0;
	}

	/**
	 * Builds the list entry for the saved video: path, url and preview_url are all the final file
	 * path, user fields are filled only when logged in, and the counters start at 0.
	 */
	private VideoData buildVideoData() {
		VideoData videoData = new VideoData();
		videoData.setDataid(recordData.dataid);
		videoData.path = recordData.dirPath + recordData.fileName;
		videoData.url = videoData.path;
		videoData.preview_url = videoData.url;
		String thumbDir = DirManager.getInstance().getFileDir(EExternalFileDir.VIDEO_THUMB);
		// 缩略图复制到自己的目录，复制失败则使用原路径
		String thumbName = CacheUtil.getCacheFileName(recordData.thumbPath, false);
		String to = thumbDir + thumbName;
		// A copy already present under the same cache name is reused without copying again.
		if (!FileUtil.fileExists(to)) {
			File f = new File(recordData.thumbPath);
			boolean r = FileUtil.copyFile(f, new File(to));
			if (!r) {
				videoData.thumb_url = recordData.thumbPath;
			} else {
				videoData.thumb_url = to;
			}
		} else {
			videoData.thumb_url = to;
		}
		videoData.duration = recordData.duration;
		if (WallpaperLoginUtils.getInstance().isLogin()) {
			UserData u = WallpaperLoginUtils.getInstance().getUserData();
			videoData.suid = u.getSuid();
			videoData.user_pic_url = u.getPic();
			videoData.uname = u.getName();
			videoData.user_token = u.getUtoken();
		}
		videoData.user_id = CommonUtils.getUserID();
		String date = recordData.upload_date;
		videoData.upload_date = date;
		videoData.size_in_byte = recordData.size_in_byte;
		videoData.has_sound = true;
		videoData.webp_url = "";
		videoData.intro = "";
		videoData.from = "slide";
		videoData.isnew = 0;
		videoData.category = 0;
		videoData.view_count = 0;
		videoData.downnum = 0;
		videoData.sharenum = 0;
		videoData.set_count = 0;
		videoData.commentnum = 0;
		videoData.praisenum = 0;
		videoData.dissnum = 0;
		videoData.hotcmt = null;
		videoData._id = 0L;

		return videoData;
	}

	/**
	 * Stores every progress value but broadcasts at most once per 500 ms: with lastProgressTime at
	 * 1000, a call at 1400 only stores the value, while one at 1501 broadcasts and sets
	 * lastProgressTime to 1501.
	 */
	final void reportProgress(int progress) {
		recordData.progress = progress;
        long now = System.currentTimeMillis();
        long delta = now - lastProgressTime;
        if (delta > 500) {
            lastProgressTime = now;
            Intent intent = new Intent(ACTION_ENCODE_PROGRESS);
            LocalBroadcastManager.getInstance(BaseApplicatoin.getContext()).sendBroadcast(intent);
        }
	}

	/**
	 * Refreshes the user-made list, then broadcasts ACTION_ENCODE_ERROR with the code; callers
	 * clear recording themselves before calling this.
	 */
	final void reportError(int error) {
		((UserMadeList) WallpaperListManager.getInstance().getList(WallpaperListManager.LID_USER_MADE_LIST)).refresh();
	    Intent intent = new Intent(ACTION_ENCODE_ERROR);
	    intent.putExtra(KEY_ENCODE_ERROR_CODE, error);
		LocalBroadcastManager.getInstance(CommonUtils.getAppContext()).sendBroadcast(intent);
	}

	/**
	 * Called from the VideoOneDo completion callback; if cancel() already ran, the output is left
	 * where VideoOneDo wrote it.
	 */
	final void moveRecordedFile(String filePath) {
		if (cancelled) {
		    return;
		}
		finished = true;
		// Errors from creating the directory are ignored; only the result of the rename below
		// decides success.
		if (!FileUtil.fileExists(recordData.dirPath)) {
			try {
				FileUtil.createDirectory(recordData.dirPath);
			} catch (Exception e) {
				// ignore
			}
		}
		// The target is dirPath and fileName joined directly, e.g. "/a/" and "b.mp4" give
		// "/a/b.mp4", so dirPath needs its trailing separator.
		if (!FileUtil.rename(filePath, recordData.dirPath + recordData.fileName)) {
			recording = false;
			reportError(ERROR_RENAME);
			return;
		}

		// The elapsed time covers drawing, music mixing and the move, measured from startRecord().
		long duration = System.currentTimeMillis() - startTime;
		DDLog.d(TAG, "record video totalTime = " + FormatUtils.formatDuration((int)duration));
		recording = false;
		// The media scan is requested before the entry is added to the list and
		// ACTION_ENCODE_FINISH is sent.
		CommonUtils.notifyMediaScan(recordData.dirPath + recordData.fileName);
		onRecordSaved();
	}
	/**
	 * Mixes the music into the intermediate file; VideoOneDo reads RECORD_DIR + OUTPUT_FILE_NAME,
	 * and its completion listener supplies the destination path.
	 */
	final void startVideoOneDo() {
		try {
			videoOneDo = new VideoOneDo(BaseApplicatoin.getContext(), RECORD_DIR + OUTPUT_FILE_NAME);
			videoOneDo.setOnVideoOneDoErrorListener(videoOneDoErrorListener);
			videoOneDo.setOnVideoOneDoProgressListener(videoOneDoProgressListener);
			videoOneDo.setOnVideoOneDoCompletedListener(videoOneDoCompletedListener);

			videoOneDo.setBackGroundMusic(recordData.musicPath, false, 1.0F);
			// If start() returns false, recording is cleared and ERROR_AUDIO_START is reported.
			if (!videoOneDo.start()) {
				recording = false;
				reportError(ERROR_AUDIO_START);
			}

			DDLog.d(TAG, "add audio start");
		} catch (Exception e) {
			e.printStackTrace();
			recording = false;
			reportError(ERROR_VIDEO_ONE_DO);
		}
	}

	/**
	 * Refreshes the user-made list as reportError() does, then sends ACTION_ENCODE_CANCEL.
	 */
	private void notifyCancel() {
		((UserMadeList) WallpaperListManager.getInstance().getList(WallpaperListManager.LID_USER_MADE_LIST)).refresh();
		Intent intent = new Intent(ACTION_ENCODE_CANCEL);
		LocalBroadcastManager.getInstance(BaseApplicatoin.getContext()).sendBroadcast(intent);
	}

	private void onRecordSaved() {
		// The size is read as a long from the saved file and cast to int. The VideoData built from
		// recordData is then added to the user-made list, and ACTION_ENCODE_FINISH is broadcast.
		recordData.size_in_byte = (int) FileUtil.getFileSize(new File(recordData.dirPath + recordData.fileName));
		recordData.upload_date = CommonUtils.formatDate(System.currentTimeMillis());
		((UserMadeList) WallpaperListManager.getInstance().getList(WallpaperListManager.LID_USER_MADE_LIST)).addData(buildVideoData(), false);
		Intent intent = new Intent(ACTION_ENCODE_FINISH);
		LocalBroadcastManager.getInstance(BaseApplicatoin.getContext()).sendBroadcast(intent);
	}

	private void broadcastEncodeStart() {
		Intent intent = new Intent(ACTION_ENCODE_START);
		LocalBroadcastManager.getInstance(BaseApplicatoin.getContext()).sendBroadcast(intent);
	}

	/**
	 * Pool-thread task that only calls startRecord().
	 */
	private class RecordPrepareTask implements Runnable {
		@Override
		public void run() {
			startRecord();
		}
	}
}
