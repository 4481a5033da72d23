/*
 * Fills in local thumbnail paths for the videos in a list on a background thread. For each
 * VideoData with a url, it builds a file name from the url's cache key under the video-thumb cache
 * directory. It reuses that file if it exists, otherwise it extracts a frame of at most 640 wide
 * and saves it at quality 70, then points thumb_url at the path. Progress, failure and completion
 * reach the listener on the UI thread. The first failed item stops the run without a finish call,
 * and cancel stops it silently before the next item.
 */
package com.soldaren.wallpaper.ui.upload;

import android.graphics.Bitmap;

import com.soldaren.common.utils.BitmapUtil;
import com.soldaren.common.utils.CacheUtil;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.cache.EExternalCacheDir;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.ArrayList;

public class VideoThumbnailGenerateThread extends Thread {
    public static final int VIDEO_THUMBNAIL_MAXWIDTH = 640; // 只截取640宽度的缩略图
    public static final int VIDEO_THUMBNAIL_QUALITY = 70;

    private final ArrayList<BaseData> dataList;
    /**
     * Read only at the top of each loop pass, so the item in progress still completes after
     * cancel.
     */
    private boolean cancelled;
    private OnGenerateListener listener;

    VideoThumbnailGenerateThread(ArrayList<BaseData> dataList) {
        this.dataList = dataList;
        this.cancelled = false;
    }

    void setOnGenerateListener(OnGenerateListener listener) {
        this.listener = listener;
    }

    public void cancel() {
        this.cancelled = true;
    }

    @Override
    public void run() {
        super.run();

        if (dataList == null) {
            return;
        }

        // Progress is reported before each item with a 1-based count, for example (1, 3) then (2,
        // 3) then (3, 3).
        for (int i = 0; i < dataList.size(); i++) {
            if (cancelled) {
                // 被终止了，不发消息
                return;
            }

            // 通知进度
            notifyProgress(i + 1, dataList.size());

            BaseData data = dataList.get(i);
            if (data instanceof VideoData) {
                VideoData videoData = (VideoData) data;

                // Items without a url, or that are not VideoData, are skipped but still counted in
                // progress.
                if (videoData.url != null) {
                    // 视频url为空时跳过
                    String videoThumbnailCacheDir = DirManager.getInstance()
                            .getExternalCacheDir(EExternalCacheDir.VIDEO_THUMB);
                    String cacheKey = CacheUtil.generateCacheKey(videoData.url, false);
                    String cachePath = videoThumbnailCacheDir + cacheKey;

                    // An existing cache file is reused without regenerating the thumbnail.
                    if (FileUtil.fileExists(cachePath)) {
                        videoData.thumb_url = videoThumbnailCacheDir + cacheKey;
                    } else {
                        // 文件缓存不存在，本地生成视频缩略图并缓存
                        Bitmap bitmap = BitmapUtil.getVideoThumbnail(videoData.url, VIDEO_THUMBNAIL_MAXWIDTH);
                        if (bitmap == null) {
                            // Reports the 0-based index and abandons the remaining items; onFinish
                            // is not sent.
                            notifyFailed(i, data);
                            return;
                        }
                        boolean saved = FileUtil.saveBitmap(bitmap, videoThumbnailCacheDir, cacheKey, VIDEO_THUMBNAIL_QUALITY);
                        if (!saved) {
                            notifyFailed(i, data);
                            return;
                        }
                        videoData.thumb_url = videoThumbnailCacheDir + cacheKey;
                    }
                }
            }
        }

        // Reached only when every item passed; a null list returns earlier without any callback.
        notifyFinish();
    }

    private void notifyProgress(final int current, final int count) {
        if (listener == null) {
            return;
        }

        // Listener callbacks always run on the UI thread, never on this worker thread.
        CommonUtils.runOnUiThread(() -> listener.onProgress(current, count));
    }

    private void notifyFailed(final int index, final BaseData data) {
        if (listener == null) {
            return;
        }
        CommonUtils.runOnUiThread(() -> listener.onFailed(index, data));
    }

    private void notifyFinish() {
        if (listener == null) {
            return;
        }
        CommonUtils.runOnUiThread(() -> listener.onFinish());
    }

    public interface OnGenerateListener {
        void onProgress(int current, int total);
        void onFailed(int position /** 0 <= position < total **/, BaseData data);
        void onFinish();
    }
}
