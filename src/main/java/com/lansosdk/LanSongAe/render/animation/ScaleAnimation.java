/*
 * Interpolates a ScaleValue keyframe, returning a new ScaleValue object for each call.
 */
package com.lansosdk.LanSongAe.render.animation;

import com.lansosdk.LanSongAe.value.KeyframeItem;
import com.lansosdk.LanSongAe.value.ScaleValue;

import java.util.List;

/**
 * 缩放属性的线性插值, 横纵分别计算.
 */
public class ScaleAnimation extends BaseAnimation<ScaleValue> {
    public ScaleAnimation(List keyframes) {
        super(keyframes);
    }

    @Override
    protected ScaleValue getValue(KeyframeItem<ScaleValue> keyframe, float progress) {
        ScaleValue start = keyframe.startValue;
        ScaleValue end = keyframe.endValue;
        // Example: start 1x1, end 2x3, progress 0.5 gives 1.5x2.
        return new ScaleValue(start.getScaleX() + (end.getScaleX() - start.getScaleX()) * progress,
                start.getScaleY() + (end.getScaleY() - start.getScaleY()) * progress);
    }
}
