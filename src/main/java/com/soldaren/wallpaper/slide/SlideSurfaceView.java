/*
 * Plays a slideshow on a SurfaceView. A thread started on each surface creation draws the
 * controller's frame for currentTime, advances the time by the frame's real cost (at least 16 ms),
 * and at the end pauses, rewinds to 0 and posts the finish callback to the UI thread. start(),
 * pause() and setTime() only change fields that the thread reads. setSlideAnimationController()
 * must be called before the surface is created; otherwise run() and getAllTime() throw.
 */
package com.soldaren.wallpaper.slide;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.soldaren.common.log.DDLog;
import com.soldaren.wallpaper.utils.CommonUtils;

/**
 * 幻灯片surface view
 */
public class SlideSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private static final String TAG = "SlideSurfaceView";

    /**
     * Cleared by surfaceDestroyed() to end the loop in run(), and set again when a new surface is
     * created.
     */
    private boolean surfaceAlive = true;
    /**
     * Starts paused, so a new surface shows one still frame until start() is called.
     */
    private boolean paused = true;
    private SurfaceHolder surfaceHolder;
    /**
     * Playback position in milliseconds, passed to the controller as the time to draw.
     */
    private int currentTime = 0;
    private SlideAnimationController animationController;
    protected OnProgressChangedListener progressChangedListener;
    protected OnPlayFinishListener playFinishListener;

    public boolean isPaused() {
        return paused;
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(int progress);
    }

    public interface OnPlayFinishListener {
        void onPlayFinish();
    }

    public int getAllTime() {
        checkController("you must set SlideAnimationController!");
        return animationController.getAllTime();
    }

    public boolean isRunning() {
        return !paused;
    }

    /**
     * 返回当前播放时间
     *
     * @param time
     */
    public long getCurrentTime(long time) {
        return currentTime;
    }

    public SlideSurfaceView(Context context) {
        this(context, null);
    }

    public SlideSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // 需要调用setSlideAnimationController设置Slide数据
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        progressChangedListener = listener;
    }

    public void setOnPlayFinishListener(OnPlayFinishListener listener) {
        playFinishListener = listener;
    }

    public void restart() {
        setTime(0);
        start();
    }

    public void pause() {
        paused = true;
    }

    public void start() {
        paused = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceAlive = true;
        // Each new surface starts a new drawing thread, which runs until surfaceAlive is cleared.
        new Thread(this).start(); // 播放线程开启
        if (paused) {
            drawFrame();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceAlive = false;
    }

    @Override
    public void run() {
        checkController("you must set SlideAnimationController!");
        Canvas canvas;
        while (surfaceAlive) {
            // While paused, the thread checks again every 100 ms instead of drawing.
            if (paused) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    DDLog.e(TAG, "run mRunPause: " + e.getMessage());
                }
                continue;
            }

            canvas = null;
            try {
                long startTime = System.currentTimeMillis();
                canvas = surfaceHolder.lockCanvas(null);
                animationController.draw(canvas, getWidth(), getHeight(), currentTime);
                notifyProgress(currentTime);
                // Reaching exactly the total time marks the end, and the clamp below makes the
                // last frame land on it: with total 3000, time 2990 steps to 3006, is clamped to
                // 3000, and the next pass draws 3000 and finishes.
                if (currentTime == animationController.getAllTime()) {
                    paused = true;
                    currentTime = 0; // 重新复位以保证能正常播放
                    notifyPlayFinish();
                } else {
                    long usedTime = System.currentTimeMillis() - startTime;
                    // Time advances by the real cost of the frame, at least 16 ms: a 5 ms frame
                    // adds 16 and sleeps 11, while a 30 ms frame adds 30 without sleeping.
                    if (usedTime > 16) {
                        currentTime += usedTime;
                    } else {
                        currentTime += 16;
                        Thread.sleep(16 - usedTime);
                    }

                    if (currentTime >= animationController.getAllTime()) {
                        currentTime = animationController.getAllTime();
                    }
                }
            } catch (Exception e) {
                DDLog.e(TAG, "run: " + e.getMessage());
            } finally {
                // The canvas is posted even when drawing threw, so a locked canvas is always
                // released.
                if (canvas != null) {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    private void notifyProgress(int currentTime) {
        if (progressChangedListener != null) {
            // Listeners are called on the UI thread, not on the drawing thread.
            CommonUtils.runOnUiThread(new ProgressNotifyTask(currentTime));
        }
    }

    private void notifyPlayFinish() {
        if (playFinishListener != null) {
            CommonUtils.runOnUiThread(new PlayFinishNotifyTask());
        }
    }

    private class PlayFinishNotifyTask implements Runnable {
        @Override
        public void run() {
            playFinishListener.onPlayFinish();
        }
    }

    private class ProgressNotifyTask implements Runnable {
        /**
         * Holds the time of the frame just drawn, so later steps of the loop don't change what the
         * listener receives.
         */
        private int currentTime;

        public ProgressNotifyTask(int currentTime) {
            this.currentTime = currentTime;
        }

        @Override
        public void run() {
            progressChangedListener.onProgressChanged(currentTime);
        }
    }

    public void setSlideAnimationController(SlideAnimationController controller) {
        // Null is ignored, so once a controller is set it can only be replaced.
        if (controller != null) {
            animationController = controller;
        }
    }

    /**
     * 可以用于更新单帧，而无需开始播放
     */
    public void drawFrame() {
        if (isRunning()) {
            // 防止与线程里的操作冲突
            return;
        }
        // Uses the current position, so setTime() followed by drawFrame() previews that moment
        // while paused.
        Canvas canvas = null;
        try {
            canvas = surfaceHolder.lockCanvas(null);
            animationController.draw(canvas, getWidth(), getHeight(), currentTime);
        } catch (Exception e) {
            DDLog.e(TAG, "run: " + e.getMessage());
        } finally {
            if (canvas != null) {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    private void checkController(String excpMsg) {
        if (animationController == null) {
            throw new RuntimeException(excpMsg);
        }
    }

    /**
     * The listener is called directly on the caller's thread and nothing is redrawn; restart()
     * uses this to rewind to 0 before start().
     */
    public void setTime(int time) {
        currentTime = time;
        if (progressChangedListener != null) {
            progressChangedListener.onProgressChanged(time);
        }
    }
}
