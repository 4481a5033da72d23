/*
 * Decodes thumbnails from one video file into a bitmap cache and hands each bitmap to the caller
 * as it arrives. Calls must come in order: prepare() probes the file, setFrameSize() and setType()
 * tune the next run, and loadThumbs() needs prepare() to have run first, otherwise it throws.
 * loadThumbs() configures the extractor, picks a cache type, and wires its callbacks so each
 * bitmap is added to the cache and counted before the progress listener sees it. On completion the
 * listener gets the same cache. getFrame() reads from that cache, and release() frees the media
 * info, the extractor and the cache.
 */
package com.soldaren.template.ui.aetemp;

import android.graphics.Bitmap;

import com.lansosdk.box.ExtractVideoFrame;
import com.lansosdk.videoeditor.MediaInfo;
import com.soldaren.common.BaseApplicatoin;

public class VideoFrameHelper {
    public interface OnProgressListener {
        public void onProgress(Bitmap bitmap, long timeUs);
    }

    public interface OnCompletedListener {
        public void onCompleted(IBitmapCache bitmapCache);
    }

    /**
     * Only FRAME_TYPE_25 and FRAME_TYPE_60 call an extractor option; FRAME_TYPE_ALL and any other
     * value leave the extractor's own default.
     */
    public static final int FRAME_TYPE_25 = 1;
    public static final int FRAME_TYPE_60 = 2;
    public static final int FRAME_TYPE_ALL = 3;

    private int frameType = FRAME_TYPE_ALL;

    private static final String TAG = "VideoFrameHelper";
    private String videoPath;
    private MediaInfo mediaInfo;
    private int frameWidth;
    private int frameHeight;
    /**
     * Counts bitmaps stored by the progress callback; it is not the video's total frame count.
     */
    private int frameCount = 0;

    private OnProgressListener progressListener;
    private OnCompletedListener completedListener;
    private ExtractVideoFrame extractor;
    private IBitmapCache bitmapCache;

    public VideoFrameHelper(String path) {
        this.videoPath = path;
    }

    /**
     * Returns null before loadThumbs() or after release(); otherwise the cache itself decides how
     * the index is read.
     */
    public Bitmap getFrame(int index) {
        if (bitmapCache != null) {
            return bitmapCache.get(index);
        }

        return null;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    /**
     * These read mediaInfo directly, so they need prepare() to have run and release() not to have
     * run yet.
     */
    public int getVideoHeight() {
        return mediaInfo.vHeight;
    }

    public int getVideoWidth() {
        return mediaInfo.vWidth;
    }

    public void loadThumbs() {
        if (mediaInfo == null) {
            throw new IllegalStateException("Did you call this prepare?");
        }

        extractor = new ExtractVideoFrame(BaseApplicatoin.getContext(), videoPath);
        // An explicit size wins only when both sides are positive. Otherwise videos above 720*720
        // = 518,400 pixels are halved (1920x1080 becomes 960x540), and smaller ones keep the
        // extractor's default.
        if (frameWidth > 0 && frameHeight > 0) {
            extractor.setBitmapWH(frameWidth, frameHeight);
        } else {
            int w = mediaInfo.vWidth;
            int h = mediaInfo.vHeight;
            if ((w * h) > (720 * 720)) {
                extractor.setBitmapWH(w / 2, h / 2);
            }
        }

        if (frameType == FRAME_TYPE_25) {
            extractor.setExtract25Frame();
            // Reads the size back from the extractor after setBitmapWH, at four bytes per pixel;
            // 960x540 gives 2,073,600 bytes, times 25 is 51,840,000, and if that exceeds the LRU
            // limit the memory-plus-disk cache is used.
            int memSize = extractor.getBitmapWidth() * extractor.getBitmapHeight() * 4;
            if ((memSize * 25) > BitmapLruCache.getMaxCacheSize()) {
                bitmapCache = new BitmapMemoryDiskCache();
            } else {
                bitmapCache = new BitmapLruCache();
            }
        } else if (frameType == FRAME_TYPE_60) {
            extractor.setExtract60Frame();
            bitmapCache = new BitmapMemoryDiskCache();
        } else {
            bitmapCache = new BitmapMemoryDiskCache();
        }

        // Checking bitmapCache for null lets a frame that arrives after release() be skipped
        // instead of stored.
        extractor.setOnExtractProgressListener((bmp, timeUs) -> {
            if (bitmapCache != null) {
                bitmapCache.add(bmp);
                frameCount++;
            }

            if (null != progressListener) {
                progressListener.onProgress(bmp, timeUs);
            }
        });

        // The cache passed on may be null if release() ran before completion.
        extractor.setOnExtractCompletedListener(extractVideoFrame -> {
            if (null != completedListener) {
                completedListener.onCompleted(bitmapCache);
            }
        });

        // Starts only after both listeners are set, so no frame is delivered before it can be
        // cached.
        extractor.start();
    }

    public boolean prepare() {
        if (mediaInfo != null) {
            mediaInfo.release();
            mediaInfo = null;
        }
        mediaInfo = new MediaInfo(videoPath);
        // True only if probing succeeds and the file has a video track; on false mediaInfo is
        // still set, so loadThumbs() will not throw.
        return mediaInfo.prepare() && mediaInfo.isHaveVideo();
    }

    /**
     * Nulling each field makes repeated calls harmless and makes getFrame() return null
     * afterwards.
     */
    public void release() {
        if (mediaInfo != null) {
            mediaInfo.release();
            mediaInfo = null;
        }

        if (extractor != null) {
            extractor.release();
            extractor = null;
        }

        if (bitmapCache != null) {
            bitmapCache.clear();
            bitmapCache = null;
        }
    }

    /**
     * Zero or negative values switch loadThumbs() back to automatic sizing.
     */
    public void setFrameSize(int width, int height) {
        this.frameWidth = width;
        this.frameHeight = height;
    }

    public void setOnCompletedListener(OnCompletedListener listener) {
        this.completedListener = listener;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        this.progressListener = listener;
    }

    public void setType(int type) {
        this.frameType = type;
    }
}
