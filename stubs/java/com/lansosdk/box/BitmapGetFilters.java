/*
 * Stands in for the native video SDK (LanSong): decoding, encoding and GPU drawing are done by
 * native libraries that are not available here. This class keeps the calls its callers make and
 * does plain work in their place, so that the code around it runs.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives one picture per filter of the list, in list order, on a worker thread. No shader runs
 * here: each picture is the source bitmap at the output size.
 */
public class BitmapGetFilters {
    private final Bitmap source;
    private final List filters;
    private int scaleWidth;
    private int scaleHeight;
    private volatile boolean released;
    private Thread worker;
    private onGetFiltersOutFrameListener outFrameListener;
    private onGetFiltersCompletedListener completedListener;

    public BitmapGetFilters(Context context, Bitmap source, ArrayList filters) {
        this.source = source;
        this.filters = filters == null ? new ArrayList() : filters;
    }

    public void setScaleWH(int width, int height) {
        scaleWidth = width;
        scaleHeight = height;
    }

    public void setDrawpadOutFrameListener(onGetFiltersOutFrameListener listener) {
        outFrameListener = listener;
    }

    public void setGetFiltersCompletedListener(onGetFiltersCompletedListener listener) {
        completedListener = listener;
    }

    public void start() {
        worker = new Thread(() -> {
            for (int i = 0; i < filters.size() && !released; i++) {
                Bitmap frame = source;
                if (source != null && scaleWidth > 0 && scaleHeight > 0) {
                    frame = Bitmap.createScaledBitmap(source, scaleWidth, scaleHeight, true);
                } else if (source != null) {
                    frame = source.copy(source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888, false);
                }
                if (outFrameListener != null) {
                    outFrameListener.onOutFrame(this, frame);
                }
            }
            if (!released && completedListener != null) {
                completedListener.onCompleted(this);
            }
        }, "BitmapGetFilters");
        worker.start();
    }

    public void waitForFinish() {
        if (worker != null) {
            try {
                worker.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void release() {
        released = true;
    }
}
