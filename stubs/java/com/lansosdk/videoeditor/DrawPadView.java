/*
 * Stands in for the native video SDK (LanSong): decoding, encoding and GPU drawing are done by
 * native libraries that are not available here. This class keeps the calls its callers make and
 * does plain work in their place, so that the code around it runs.
 */
package com.lansosdk.videoeditor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lansosdk.LanSongFilter.LanSongFilter;
import com.lansosdk.box.DrawPadUpdateMode;
import com.lansosdk.box.DrawPadViewRender;
import com.lansosdk.box.VideoLayer;
import com.lansosdk.box.ViewLayer;

/**
 * The pad view: holds the layers and, while running, reports its running time at the frame
 * rate on the main thread. Nothing is drawn.
 */
public class DrawPadView extends FrameLayout {
    public interface OnDrawPadRunTimeListener {
        void onRunTime(DrawPadView v, long currentTimeUs);
    }

    public interface OnDrawPadSizeChangedListener {
        void onSizeChanged(int padWidth, int padHeight);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int padWidth;
    private int padHeight;
    private int frameRate = 25;
    private boolean running;
    private DrawPadViewRender render;
    private boolean recordPaused;
    private long startTimeMs;
    private OnDrawPadRunTimeListener runTimeListener;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (runTimeListener != null) {
                runTimeListener.onRunTime(DrawPadView.this, (SystemClock.uptimeMillis() - startTimeMs) * 1000);
            }
            handler.postDelayed(this, 1000 / frameRate);
        }
    };

    public DrawPadView(Context context) {
        super(context);
    }

    public DrawPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawPadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The update mode is ignored in this stub; only a positive frame rate is kept.
     */
    public void setUpdateMode(DrawPadUpdateMode mode, int frameRate) {
        if (frameRate > 0) {
            this.frameRate = frameRate;
        }
    }

    /**
     * Only a flag is set in this stub; nothing reads it, so no recording is paused.
     */
    public void pauseDrawPadRecord() {
        recordPaused = true;
    }

    public void setOnDrawPadRunTimeListener(OnDrawPadRunTimeListener listener) {
        runTimeListener = listener;
    }

    public void setDrawPadSize(int width, int height, OnDrawPadSizeChangedListener listener) {
        padWidth = width;
        padHeight = height;
        if (listener != null) {
            listener.onSizeChanged(width, height);
        }
    }

    public boolean startDrawPad() {
        if (padWidth <= 0 || padHeight <= 0) {
            return false;
        }
        if (!running) {
            running = true;
            render = new DrawPadViewRender(getContext(), padWidth, padHeight);
            startTimeMs = SystemClock.uptimeMillis();
            handler.post(tick);
        }
        return true;
    }

    public VideoLayer addVideoLayer(int width, int height, LanSongFilter filter) {
        return running ? render.addVideoLayer(width, height, filter) : null;
    }

    public ViewLayer addViewLayer() {
        return running ? new ViewLayer(padWidth, padHeight) : null;
    }

    public boolean isRunning() {
        return running;
    }

    public void stopDrawPad() {
        running = false;
        handler.removeCallbacks(tick);
        if (render != null) {
            render.releaseLayers();
            render = null;
        }
    }

    public int getDrawPadWidth() {
        return padWidth;
    }

    public int getDrawPadHeight() {
        return padHeight;
    }
}
