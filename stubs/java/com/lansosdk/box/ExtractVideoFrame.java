/*
 * Stands in for the native video SDK (LanSong): decoding, encoding and GPU drawing are done by
 * native libraries that are not available here. This class keeps the calls its callers make and
 * does plain work in their place, so that the code around it runs.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

/**
 * Takes evenly spaced frames of a video through Android's MediaMetadataRetriever, scaled to the
 * bitmap size; frames the retriever cannot give are skipped.
 */
public class ExtractVideoFrame {
    private final String videoPath;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int bitmapWidth;
    private int bitmapHeight;
    private int frameCount = 25;
    private volatile boolean released;
    private onExtractVideoFrameProgressListener progressListener;
    private onExtractVideoFrameCompletedListener completedListener;

    public ExtractVideoFrame(Context context, String videoPath) {
        this.videoPath = videoPath;
    }

    public void setBitmapWH(int width, int height) {
        bitmapWidth = width;
        bitmapHeight = height;
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public int getBitmapHeight() {
        return bitmapHeight;
    }

    public void setExtract25Frame() {
        frameCount = 25;
    }

    public void setExtract60Frame() {
        frameCount = 60;
    }

    public void setOnExtractProgressListener(onExtractVideoFrameProgressListener listener) {
        progressListener = listener;
    }

    public void setOnExtractCompletedListener(onExtractVideoFrameCompletedListener listener) {
        completedListener = listener;
    }

    public void start() {
        new Thread(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoPath);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                long durationUs = duration == null ? 0 : Long.parseLong(duration) * 1000;
                for (int i = 0; i < frameCount && !released; i++) {
                    long ptsUs = durationUs * i / frameCount;
                    Bitmap frame = retriever.getFrameAtTime(ptsUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (frame == null) {
                        continue;
                    }
                    if (bitmapWidth > 0 && bitmapHeight > 0) {
                        frame = Bitmap.createScaledBitmap(frame, bitmapWidth, bitmapHeight, true);
                    }
                    final Bitmap bmp = frame;
                    mainHandler.post(() -> {
                        if (!released && progressListener != null) {
                            progressListener.onExtractBitmap(bmp, ptsUs);
                        }
                    });
                }
            } catch (RuntimeException e) {
                LSOLog.e("extract video frame failed", e);
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            mainHandler.post(() -> {
                if (!released && completedListener != null) {
                    completedListener.onCompleted(this);
                }
            });
        }, "ExtractVideoFrame").start();
    }

    public void release() {
        released = true;
    }
}
