package com.lansosdk.box;

import com.lansosdk.LanSongAe.render.animation.BaseAnimation;

/**
 * AE 模板中一个可随时间变化的属性 (关键帧), 能生成计算每帧数值的动画.
 */
public interface AnimatableValue {
    /**
     * Returns the animation that computes this property's value for each frame.
     */
    BaseAnimation createAnimation();
}
