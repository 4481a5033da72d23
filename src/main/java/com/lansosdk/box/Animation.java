/*
 * Subclasses get a 0 to 1 progress value computed from the current time in microseconds.
 */
package com.lansosdk.box;

/**
 * 旧版图层动画: 在 [startTimeUs, startTimeUs+durationUs] 内, 每帧按进度调整图层.
 */
public abstract class Animation {
    protected final long startTimeUs;
    protected final long durationUs;

    public Animation(long startTimeUs, long durationUs) {
        this.startTimeUs = startTimeUs;
        this.durationUs = durationUs;
    }

    /**
     * 画板每帧调用; 只在动画时间区间内作用于图层.
     */
    public void run(Layer layer, long currentTimeUs) {
        // Both ends of the interval count as inside, so the final frame gets percent 1.
        if (currentTimeUs < startTimeUs || currentTimeUs > startTimeUs + durationUs) {
            return;
        }
        // A zero duration jumps straight to 1. Example: start 1000000, duration 2000000, current
        // 1500000 gives 0.25.
        float percent = durationUs > 0 ? (currentTimeUs - startTimeUs) / (float) durationUs : 1.0f;
        onAnimationRun(layer, percent);
    }

    protected abstract void onAnimationRun(Layer layer, float percent);
}
