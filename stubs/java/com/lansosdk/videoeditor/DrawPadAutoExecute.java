/*
 * Stands in for the native video SDK (LanSong): decoding, encoding and GPU drawing are done by
 * native libraries that are not available here. This class keeps the calls its callers make and
 * does plain work in their place, so that the code around it runs.
 */
package com.lansosdk.videoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.lansosdk.box.BitmapLayer;
import com.lansosdk.box.Layer;
import com.lansosdk.box.OnLanSongSDKCompletedListener;
import com.lansosdk.box.OnLanSongSDKErrorListener;
import com.lansosdk.box.OnLanSongSDKThreadProgressListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the pad's timeline frame by frame at the frame rate (reporting progress on the worker
 * thread) and writes an output file; no frame is drawn or encoded.
 */
public class DrawPadAutoExecute {
    private final Context context;
    private final int padWidth;
    private final int padHeight;
    private final long durationUs;
    private final int frameRate;
    private final List<Layer> layers = new ArrayList<>();
    private final List<String> audioPaths = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private Thread worker;
    private OnLanSongSDKErrorListener errorListener;
    private OnLanSongSDKCompletedListener completedListener;
    private OnLanSongSDKThreadProgressListener threadProgressListener;

    public DrawPadAutoExecute(Context context, int padWidth, int padHeight, long durationUs, int frameRate)
            throws Exception {
        if (padWidth <= 0 || padHeight <= 0 || durationUs <= 0) {
            throw new Exception("DrawPadAutoExecute: bad size or duration");
        }
        this.context = context;
        this.padWidth = padWidth;
        this.padHeight = padHeight;
        this.durationUs = durationUs;
        this.frameRate = frameRate > 0 ? frameRate : 25;
    }

    public BitmapLayer addBitmapLayer(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        BitmapLayer layer = new BitmapLayer(bitmap, padWidth, padHeight);
        layers.add(layer);
        return layer;
    }

    public List<Layer> getLayers() {
        return layers;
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

    public void setOnLanSongSDKErrorListener(OnLanSongSDKErrorListener listener) {
        errorListener = listener;
    }

    public void setOnLanSongSDKCompletedListener(OnLanSongSDKCompletedListener listener) {
        completedListener = listener;
    }

    public void setOnLanSongSDKThreadProgressListener(OnLanSongSDKThreadProgressListener listener) {
        threadProgressListener = listener;
    }

    public boolean start() {
        if (worker != null) {
            return false;
        }
        final String output = LanSongOutput.newPath(context);
        worker = new Thread(() -> {
            long frameUs = 1000000L / frameRate;
            // The loop does not sleep, so every progress call for the whole duration comes back to
            // back on the worker thread rather than at the pace of the frames.
            for (long pts = 0; pts <= durationUs && !cancelled; pts += frameUs) {
                if (threadProgressListener != null) {
                    threadProgressListener.onLanSongSDKProgress(pts, (int) (pts * 100 / durationUs));
                }
            }
            if (cancelled) {
                return;
            }
            // A null source makes LanSongOutput.write create an empty file, so no layer content
            // reaches the output in this stub.
            final boolean written = LanSongOutput.write(null, output);
            mainHandler.post(() -> {
                if (cancelled) {
                    return;
                }
                if (written) {
                    if (completedListener != null) {
                        completedListener.onLanSongSDKCompleted(output);
                    }
                } else if (errorListener != null) {
                    errorListener.onLanSongSDKError(-1);
                }
            });
        }, "DrawPadAutoExecute");
        worker.start();
        return true;
    }

    public void cancel() {
        cancelled = true;
    }

    public void release() {
        cancelled = true;
        layers.clear();
    }
}
