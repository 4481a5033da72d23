/*
 * Linear interpolation between the two float values of one keyframe.
 */
package com.lansosdk.LanSongAe.render.animation;

import com.lansosdk.LanSongAe.value.KeyframeItem;

import java.util.List;

/**
 * 数值属性 (透明度, 旋转等) 的线性插值.
 */
public class FloatAnimation extends BaseAnimation<Float> {
    public FloatAnimation(List keyframes) {
        super(keyframes);
    }

    @Override
    protected Float getValue(KeyframeItem<Float> keyframe, float progress) {
        // Going through Number also accepts keyframes that hold Integer or Double values. Example:
        // 0 to 100 at progress 0.25 gives 25.
        float start = ((Number) keyframe.startValue).floatValue();
        float end = ((Number) keyframe.endValue).floatValue();
        return start + (end - start) * progress;
    }
}
