/*
 * One interpolation span. The one-value constructor makes a static span with equal start and end
 * values.
 */
package com.lansosdk.LanSongAe.value;

/**
 * 一个关键帧: 从 startFrame 的 startValue 变到 endFrame 的 endValue; 静态值的起止相同.
 */
public class KeyframeItem<T> {
    public final T startValue;
    public final T endValue;
    public final float startFrame;
    public final float endFrame;

    public KeyframeItem(T value) {
        // A static span covers frames from 0 upward; frames below 0 are not inside it.
        this(value, value, 0, Float.MAX_VALUE);
    }

    public KeyframeItem(T startValue, T endValue, float startFrame, float endFrame) {
        this.startValue = startValue;
        this.endValue = endValue;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public boolean containsFrame(float frame) {
        // The range is half-open: a frame equal to endFrame belongs to the next keyframe, not to
        // this one.
        return frame >= startFrame && frame < endFrame;
    }

    @Override
    public String toString() {
        return "KeyframeItem{startValue=" + startValue + ", endValue=" + endValue + ", startFrame=" + startFrame
                + ", endFrame=" + endFrame + "}";
    }
}
