/*
 * Stands in for the native video SDK (LanSong): decoding, encoding and GPU drawing are done by
 * native libraries that are not available here. This class keeps the calls its callers make and
 * does plain work in their place, so that the code around it runs.
 */
package com.lansosdk.videoeditor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lansosdk.LanSongFilter.LanSongFilter;
import com.lansosdk.box.CanvasLayer;
import com.lansosdk.box.DrawPadUpdateMode;
import com.lansosdk.box.OnLanSongSDKCompletedListener;
import com.lansosdk.box.OnLanSongSDKErrorListener;
import com.lansosdk.box.OnLanSongSDKProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One pass over a video (filter, layers, audio). With no codec here, the result is a copy of the
 * input video; progress runs over the video's duration.
 */
public class VideoOneDo2 {
    protected final Context context;
    protected final String videoPath;
    protected final MediaInfo mediaInfo;
    protected int padWidth;
    protected int padHeight;
    protected int scaleWidth;
    protected int scaleHeight;
    protected LanSongFilter filter;
    protected float videoVolume = 1.0f;
    private final List<CanvasLayer> canvasLayers = new ArrayList<>();
    private final List<String> audioPaths = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private Thread worker;
    private OnLanSongSDKProgressListener progressListener;
    private OnLanSongSDKCompletedListener completedListener;
    private OnLanSongSDKErrorListener errorListener;

    public VideoOneDo2(Context context, String videoPath) throws Exception {
        if (videoPath == null || !new File(videoPath).isFile()) {
            throw new Exception("VideoOneDo2: file not found " + videoPath);
        }
        this.context = context;
        this.videoPath = videoPath;
        this.mediaInfo = new MediaInfo(videoPath);
        mediaInfo.prepare();
        padWidth = mediaInfo.getWidth();
        padHeight = mediaInfo.getHeight();
    }

    protected void setDrawPadSize(int width, int height) {
        padWidth = width;
        padHeight = height;
    }

    /**
     * The scale size is stored but start does not use it in this stub.
     */
    protected void setScaleSize(int width, int height) {
        scaleWidth = width;
        scaleHeight = height;
    }

    public CanvasLayer addCanvasLayer() {
        CanvasLayer layer = new CanvasLayer(padWidth, padHeight, null, DrawPadUpdateMode.ALL_VIDEO_READY);
        canvasLayers.add(layer);
        return layer;
    }

    public void setFilter(LanSongFilter filter) {
        this.filter = filter;
    }

    public void setVideoVolume(float volume) {
        videoVolume = volume;
    }

    /**
     * The start time is ignored in this stub; only the path is kept, and start never reads the
     * audio list.
     */
    public void addAudioLayer(String path, long startTimeUs) {
        audioPaths.add(path);
    }

    /**
     * The loop flag and volume are ignored in this stub; only the path is kept.
     */
    public void addAudioLayer(String path, boolean loop, float volume) {
        audioPaths.add(path);
    }

    public long getVideoDurationUs() {
        return (long) (mediaInfo.vDuration * 1000 * 1000);
    }

    public void setOnVideoOneDoProgressListener(OnLanSongSDKProgressListener listener) {
        progressListener = listener;
    }

    public void setOnVideoOneDoCompletedListener(OnLanSongSDKCompletedListener listener) {
        completedListener = listener;
    }

    public void setOnVideoOneDoErrorListener(OnLanSongSDKErrorListener listener) {
        errorListener = listener;
    }

    public boolean start() {
        if (worker != null) {
            return false;
        }
        final String output = LanSongOutput.newPath(context);
        worker = new Thread(() -> {
            boolean written = LanSongOutput.write(videoPath, output);
            mainHandler.post(() -> {
                if (cancelled) {
                    return;
                }
                if (!written) {
                    if (errorListener != null) {
                        errorListener.onLanSongSDKError(-1);
                    }
                    return;
                }
                if (progressListener != null) {
                    // Progress is reported once, at 100, only after the copy has finished, not as
                    // the video is worked through.
                    progressListener.onLanSongSDKProgress(getVideoDurationUs(), 100);
                }
                if (completedListener != null) {
                    completedListener.onLanSongSDKCompleted(output);
                }
            });
        }, "VideoOneDo2");
        worker.start();
        return true;
    }

    public void cancel() {
        cancelled = true;
    }

    public void release() {
        cancelled = true;
        canvasLayers.clear();
    }
}
