/*
 * A single background worker fills in the thumbnail path and duration for VideoData items passed
 * to addData, in two stages. Items in existingQueue are first checked cheaply against MediaStore
 * and the LocalVideoDao cache. Items still missing a thumbnail file or a positive duration move to
 * newQueue for the costlier generate-and-store step. Each loop pass checks existingQueue before
 * newQueue, so cached items are handled first. Producers and the worker synchronize on the thread
 * object: addData and cancel notify it, and the loop waits only when both queues are empty and it
 * is not cancelled.
 */
package com.soldaren.wallpaper.ui.local;

import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;

import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileProviderUtil;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.wallpaper.gen.LocalVideo;
import com.soldaren.wallpaper.gen.LocalVideoDao;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.GreenDaoManager;

import java.io.File;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

//处理视频播放添加缩略图和播放时长之类的信息处理线程
//先从已有队列中取出视频，查询MediaStore和本地数据库中的缩略图和时长，若都有则发出 event_local_video_changed 事件，
//否则放入待生成队列；待生成队列中的视频会生成缩略图、读取时长并存入数据库后再发出该事件
public class VideoProcessThread extends Thread {
	private final static String TAG = VideoProcessThread.class.getSimpleName();

	/**
	 * Concurrent queues let addData add items from other threads while run polls them without
	 * holding the monitor.
	 */
	private final Queue<VideoData> existingQueue = new ConcurrentLinkedQueue<>();
	private final Queue<VideoData> newQueue = new ConcurrentLinkedQueue<>();

	/**
	 * Only cancel sets this; the loop checks it at the top of every pass and again before waiting.
	 */
	private boolean cancelled = false;

	private String queryThumbnailPath(long videoId) {
		Cursor cursor = null;
		try {
			cursor = CommonUtils.getAppContext().getContentResolver().query(
					MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Video.Thumbnails.DATA},
					MediaStore.Video.Thumbnails.VIDEO_ID + "=" + videoId,
					null,
					null
			);
			// Only the first matching row is used. If its file is gone, the method returns null
			// rather than trying other rows, and a failed query also yields null.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				String thumbPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
				if (FileUtil.fileExists(thumbPath)) {
					return thumbPath;
				}
			}
		} catch (Exception e) {
			DDLog.e(TAG, "queryVideoThumbnails: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public VideoProcessThread() {
	}

	public synchronized void addData(VideoData data) {
		existingQueue.add(data);
		// This wakes the worker if it is waiting on this monitor with both queues empty.
		this.notify();
	}

	public synchronized void cancel() {
		cancelled = true;
		notify();
	}

	@Override
	public void run() {
		super.run();

		while (!cancelled) {
			if (!existingQueue.isEmpty()) {
				VideoData videoData = existingQueue.poll();

				if (videoData == null) {
					continue;
				}

				// Items without a positive MediaStore _id skip that lookup and rely only on the
				// database cache.
				if (videoData._id > 0) {
					videoData.thumb_url = queryThumbnailPath(videoData._id);  // 尝试查询MediaStore判断是否存在缩略图
				}

				List<LocalVideo> list = GreenDaoManager.getInstance().getLocalVideoDao()
						.queryBuilder().where(LocalVideoDao.Properties.Path.eq(videoData.path)).list();
				// The cached duration is always taken, with 0 as the fallback. The cached
				// thumbnail is used only when MediaStore gave no existing file.
				if (list != null && list.size()  > 0) {
					videoData.duration = ConvertUtil.convertToInt(list.get(0).getDuration(), 0);
					if (!FileUtil.fileExists(videoData.thumb_url)) {
						videoData.thumb_url = list.get(0).getThumbPath();
					}
				}

				// Generation is skipped only when both a thumbnail file exists and the duration is
				// positive; for example, a cached duration of 0 sends the item to newQueue.
				if (FileUtil.fileExists(videoData.thumb_url) && videoData.duration > 0) {
					Bundle bundle = new Bundle();
					bundle.putParcelable("key_params_video_data", videoData);
					EventManager.getInstance().sendEvent("event_local_video_changed", bundle);
				} else {
					newQueue.add(videoData);
				}
			} else if (!newQueue.isEmpty()) {
				VideoData videoData = newQueue.poll();
				if (videoData == null) {
					continue;
				}

				videoData.thumb_url = CommonUtils.createVideoThumbnails(videoData.url); // 创建缩略图
				videoData.duration = getVideoDuration(videoData.url); // 从视频文件读取时长

				final LocalVideoDao localVideoDao = GreenDaoManager.getInstance().getLocalVideoDao();
				// The generated thumbnail and duration are stored for later lookups, with the
				// url's String.hashCode widened to long as the first value.
				localVideoDao.insertOrReplace(
						new LocalVideo(
								(long) videoData.url.hashCode(),
								videoData.url,
								(long) videoData.duration,
								videoData.thumb_url
						)
				);

				Bundle bundle = new Bundle();
				bundle.putParcelable("key_params_video_data", videoData);
				// The event is sent even when generation failed, so listeners can receive a null
				// thumbnail or a zero duration.
				EventManager.getInstance().sendEvent("event_local_video_changed", bundle);
			} else {
				synchronized (this) {
					try {
						// Rechecking under the lock keeps the worker from sleeping through an
						// addData or cancel that arrived after the outer checks, since both notify
						// while holding this monitor.
						if (!cancelled && existingQueue.isEmpty() && newQueue.isEmpty()) {
							this.wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private int getVideoDuration(String url) {
		long duration = 0;

		try {
			MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
			mediaMetadataRetriever.setDataSource(CommonUtils.getAppContext(), FileProviderUtil.getUriForFile(new File(url)));
			duration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			mediaMetadataRetriever.release();
		} catch (Exception e) {
			DDLog.e(TAG, "duration_Retriever_err: " + url);
		}

		// MediaPlayer is tried only when the retriever produced nothing, for example when it threw
		// or the duration string could not be parsed.
		if (duration == 0) {
			try {
				MediaPlayer mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(url);
				mediaPlayer.prepare();
				duration = mediaPlayer.getDuration();
				mediaPlayer.release();
			} catch (Exception e) {
				DDLog.e(TAG, "duration_player_err: " + url);
			}
		}

		// Both sources report milliseconds, which are narrowed to int here; 0 means both attempts
		// failed.
		return (int) duration;
	}
}
