/*
 * Sets the layer's scale by linear interpolation across the Animation time window.
 */
package com.lansosdk.box;

/**
 * 缩放动画: 在时间区间内把图层从 fromScale 缩放到 toScale.
 */
public class ScaleAnimation extends Animation {
    private final float fromScale;
    private final float toScale;

    public ScaleAnimation(long startTimeUs, long durationUs, float fromScale, float toScale) {
        super(startTimeUs, durationUs);
        this.fromScale = fromScale;
        this.toScale = toScale;
    }

    @Override
    protected void onAnimationRun(Layer layer, float percent) {
        // Example: from 1 to 2 at percent 0.5 sets scale 1.5.
        layer.setScale(fromScale + (toScale - fromScale) * percent);
    }
}
