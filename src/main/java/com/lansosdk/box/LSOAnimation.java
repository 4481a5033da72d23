package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Layer的动画基类.
 *
 * 比如:有一个动画使用了layer, 动画开始时间10us, 结束时间20us,
 *
 * 1: 时间到了10us时: isActive()返回true.
 * 2: 时间到了15us时: isActive()返回true.
 * 3: 时间到了21us时: isActive()返回false(除非设置了setHoldLastFrameEffect).
 */
public abstract class LSOAnimation extends Taggable {
    protected long startTime = 0;
    private long endTime = 0;
    protected long holdDurationUs;
    // Set if the animation should continue after this ends.
    private boolean holdLastFrame = false;
    private AtomicBoolean started = new AtomicBoolean(false);

    /**
     * @brief 绘制动画
     *
     * @param texID 纹理 ID
     * @param layer 当前图层
     * @param curTime 当前时间
     *
     * @return 该帧绘制完成后的结果
     */

    public abstract int draw(int texID, Layer layer, long curTime);

    protected void onSizeChanged(int w, int h, int sw, int sh)
    {
        LSOLog.d("LSOAnimation not call");
    }

    /**
     * Keeps the animation active after its end time.
     *
     * @param hold
     */
    public void setHoldLastFrameEffect(boolean hold) {
            holdLastFrame = hold;
    }

    protected final void setStartTime(long startTimeUs) {
            startTime = startTimeUs;
            // endTime is fixed here; a later change to holdDurationUs does not move it. E.g. start
            // 10 and hold 10 give an end of 20.
            endTime = startTime + holdDurationUs;
    }


    protected final boolean isActive(long curTimeUs) {
        if(curTimeUs < startTime) {
            return false;
        }
        // Active from startTime to endTime, both inclusive, or for all later times when holding.
        return holdLastFrame || curTimeUs <= endTime;
    }

    protected final void start() {
            started.set(true);
    }

    protected void stop() {
            started.set(false);
    }

    protected final boolean isStarted() {
            return started.get();
    }
}
