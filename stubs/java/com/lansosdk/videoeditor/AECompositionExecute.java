/*
 * Stands in for the native video SDK (LanSong): decoding, encoding and GPU drawing are done by
 * native libraries that are not available here. This class keeps the calls its callers make and
 * does plain work in their place, so that the code around it runs.
 */
package com.lansosdk.videoeditor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lansosdk.LanSongAe.LSOAeDrawable;
import com.lansosdk.box.OnAERenderCompletedListener;
import com.lansosdk.box.OnAERenderErrorListener;
import com.lansosdk.box.OnAERenderProgressListener;

/**
 * AE template composition: background video, AE json drawable, mv color/mask video and audio.
 * With no renderer here, the export is a copy of the background video (an empty file without
 * one); progress counts the drawable's frames.
 */
public class AECompositionExecute {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String bgVideoPath;
    private LSOAeDrawable drawable;
    private String mvColorPath;
    private String mvMaskPath;
    private String audioPath;
    private volatile boolean released;
    private OnAERenderProgressListener progressListener;
    private OnAERenderCompletedListener completedListener;
    private OnAERenderErrorListener errorListener;

    public AECompositionExecute(Context context) {
        this.context = context;
    }

    public void addFirstLayer(String videoPath) {
        bgVideoPath = videoPath;
    }

    public void addSecondLayer(LSOAeDrawable drawable) {
        this.drawable = drawable;
    }

    public void addThirdLayer(String colorPath, String maskPath) {
        mvColorPath = colorPath;
        mvMaskPath = maskPath;
    }

    public void addAudioLayer(String path) {
        audioPath = path;
    }

    public void setOnAERenderProgressListener(OnAERenderProgressListener listener) {
        progressListener = listener;
    }

    public void setOnAERenderCompletedListener(OnAERenderCompletedListener listener) {
        completedListener = listener;
    }

    public void setOnAERenderErrorListener(OnAERenderErrorListener listener) {
        errorListener = listener;
    }

    /**
     * @return false when there is nothing to compose.
     */
    public boolean startExport() {
        if (bgVideoPath == null && drawable == null && mvColorPath == null) {
            return false;
        }
        final int total = drawable != null ? Math.max(1, drawable.getTotalFrame()) : 1;
        final String output = LanSongOutput.newPath(context);
        new Thread(() -> {
            final boolean written = LanSongOutput.write(bgVideoPath, output);
            mainHandler.post(() -> {
                if (released) {
                    return;
                }
                if (!written) {
                    if (errorListener != null) {
                        errorListener.onError("export failed");
                    }
                    return;
                }
                if (progressListener != null) {
                    progressListener.onProgress(total, total);
                }
                if (completedListener != null) {
                    completedListener.onCompleted(output);
                }
            });
        }, "AECompositionExecute").start();
        return true;
    }

    public void release() {
        released = true;
    }
}
