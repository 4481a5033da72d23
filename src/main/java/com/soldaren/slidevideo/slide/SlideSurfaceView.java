/*
 * Plays a SlideAnimationController's animation on a SurfaceView using a background drawing thread.
 * Each time the surface is created, a thread runs run(). While not paused, it draws the frame for
 * currentTime and advances the time by the real frame duration, at least 16 ms. On reaching the
 * total length it pauses, rewinds to 0 and notifies. start, pause and setTime only change fields
 * that the loop reads. The loop's listener calls are posted to the UI thread. A controller must be
 * set before the surface appears, or the drawing thread throws.
 */
package com.soldaren.slidevideo.slide;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.soldaren.common.log.DDLog;
import com.soldaren.slidevideo.Utils;

public class SlideSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public interface OnPlayFinishListener{

        //播放完成回调
        void onPlayFinishListener();

    }

    public interface OnProgressChangedListener{

        //进度监听
        void onProgressChanged(int time);

    }



    private static final String TAG = SlideSurfaceView.class.getSimpleName();

    private SlideAnimationController animationController;
    private SurfaceHolder surfaceHolder;

    /**
     * Starts true, so nothing plays until start is called.
     */
    private boolean paused = true;
    /**
     * Cleared by surfaceDestroyed, which ends the current drawing loop.
     */
    private boolean running = true;
    /**
     * The loop keeps running only while it is the thread stored here, so storing a new thread
     * stops the previous one.
     */
    private volatile Thread drawThread;
    /**
     * Playback position in milliseconds, from 0 up to the controller's total time.
     */
    private int currentTime = 0;

    protected OnPlayFinishListener mOnPlayFinishListener;
    protected OnProgressChangedListener mOnProgressChangedListener;

    public SlideSurfaceView(Context context) {
        this(context, null);
    }

    public SlideSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
    }

    // 通知播放完成
    private void notifyPlayFinished() {
        if (mOnPlayFinishListener != null) {
            Utils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mOnPlayFinishListener.onPlayFinishListener();
                }
            });
        }
    }

    private void notifyProgressChanged(final int time) {
        if (mOnProgressChangedListener != null) {
            Utils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mOnProgressChangedListener.onProgressChanged(time);
                }
            });
        }
    }

    public int getAllTime() {
        checkAnimationController("you must set SlideAnimationController!");
        return animationController.getAllTime();
    }

    /**
     * Ignores its argument and returns the current position in milliseconds.
     */
    public long getTime(long allTime) {
        return currentTime;
    }

    // 是否在暂停状态
    public boolean isPause() {
        return paused;
    }

    // 是否在运行状态
    public boolean isRunning() {
        // Reports playback state from paused, not the running field that controls the thread.
        return !paused;
    }

    // 暂停
    public void pause() {
        paused = true;

    }

    // 从头开始播放
    public void restart() {
        setTime(0);
        start();
    }

    /**
     * While paused it polls every 100 ms. While playing, each frame advances time by the larger of
     * the elapsed time and 16 ms. For example, a 5 ms draw adds 16 and sleeps 11, while a 30 ms
     * draw adds 30. The time is clamped to the total length, so the next iteration draws the exact
     * final frame, and the equality check then ends playback.
     */
    @Override
    public void run() {
        checkAnimationController("you must set SlideAnimationController!");

        /**
         * while循环：
         * 条件1 ： 是否运行
         * 条件2 ： 是否暂停
         */
        while (running && Thread.currentThread() == drawThread) {

            if (paused) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    DDLog.e(TAG, "run mRunPause: " + e.getMessage());

                }
                continue;

            }

            Canvas canvas = null;

            try {
                long startTime = System.currentTimeMillis();
                canvas = surfaceHolder.lockCanvas(null);
                animationController.doDraw(canvas, getWidth(), getHeight(), currentTime);
                notifyProgressChanged(currentTime);
                // Exact equality works only because the time was clamped to getAllTime on the
                // previous pass.
                if (currentTime == animationController.getAllTime()) { // 播放完成
                    paused = true; // 暂停
                    currentTime = 0; // 重置时间
                    notifyPlayFinished();
                } else {
                    long dur = System.currentTimeMillis() - startTime;
                    if (dur > 16) {
                        currentTime += dur;
                    } else {
                        currentTime += 16;
                        Thread.sleep(16 - dur);
                    }

                    if (currentTime >= animationController.getAllTime()) {
                        currentTime = animationController.getAllTime();
                    }
                }
            } catch (Exception e) {
                DDLog.e(TAG, "run: " + e.getMessage());
            } finally {
                // Posted in finally, so the canvas is released even if doDraw throws.
                if (canvas != null) {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }


        }
    }

    // 设置 Play Finish Listener
    public void setOnPlayFinishListener(OnPlayFinishListener onPlayFinishListener) {
        mOnPlayFinishListener = onPlayFinishListener;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
        this.mOnProgressChangedListener = onProgressChangedListener;
    }

    /**
     * A null argument is ignored, and the previous controller stays in place.
     */
    public void setSlideAnimationController(SlideAnimationController slideAnimationController){
        if(slideAnimationController!=null){
            this.animationController=slideAnimationController;
        }
    }
    /**
     * Unlike the draw loop, this calls the progress listener directly on the caller's thread. It
     * does not redraw; updateFrame does that.
     */
    public void setTime(int time) {
        currentTime = time;
        if(mOnProgressChangedListener!=null)
            mOnProgressChangedListener.onProgressChanged(time);
    }

    public void start() {
        paused = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * When the surface appears while paused, one still frame is drawn so the surface is not left
     * empty until playback starts.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        running = true;
        // A new drawing thread starts every time the surface is created; the old one stops once
        // surfaceDestroyed clears running or a newer drawing thread replaces it.
        drawThread = new Thread(this);
        drawThread.start();//开线程
        if(paused){
            updateFrame();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        running = false;
    }

    /**
     * Draws currentTime once from the calling thread, and only while paused, because during
     * playback the drawing thread owns the canvas.
     */
    public void updateFrame() {
        if(this.isRunning()){
            return;
        }
        Canvas canvas = null;
        try {
            canvas = surfaceHolder.lockCanvas(null);
            animationController.doDraw(canvas, getWidth(), getHeight(), currentTime);
        } catch (Exception e) {
            DDLog.e(TAG, "run: " + e.getMessage());
        } finally {
            if (canvas != null) {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }


    /**
     * Throws an unchecked exception with the given message when no controller has been set.
     */
    private void checkAnimationController(String message) {
        if (animationController == null) {
            throw new RuntimeException(message);
        }
    }

}
