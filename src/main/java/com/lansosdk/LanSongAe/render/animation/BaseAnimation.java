/*
 * Base class for keyframed properties; subclasses supply only the interpolation between one
 * keyframe's start and end values.
 */
package com.lansosdk.LanSongAe.render.animation;

import com.lansosdk.LanSongAe.value.KeyframeItem;

import java.util.List;

/**
 * 按关键帧计算某一帧的数值: 找到包含该帧的关键帧, 在其起止值之间按进度插值;
 * 早于第一个关键帧取第一个的起始值, 晚于最后一个取最后一个的结束值.
 */
public abstract class BaseAnimation<T> {
    protected final List<KeyframeItem<T>> keyframes;

    public BaseAnimation(List keyframes) {
        this.keyframes = keyframes;
    }

    public T getValue(float frame) {
        if (keyframes == null || keyframes.isEmpty()) {
            return null;
        }
        KeyframeItem<T> first = keyframes.get(0);
        if (frame < first.startFrame) {
            return first.startValue;
        }
        for (KeyframeItem<T> item : keyframes) {
            if (item.containsFrame(frame)) {
                float length = item.endFrame - item.startFrame;
                // Static keyframes, where endFrame is Float.MAX_VALUE, and zero-length ones use
                // progress 0. Example: keyframe 10 to 20 at frame 15 gives progress 0.5.
                float progress = (length <= 0 || item.endFrame == Float.MAX_VALUE) ? 0f : (frame - item.startFrame) / length;
                return getValue(item, progress);
            }
        }
        // Also reached when the frame falls in a gap between keyframes, which returns the last
        // keyframe's end value.
        return keyframes.get(keyframes.size() - 1).endValue;
    }

    /**
     * @param progress 0 到 1
     */
    protected abstract T getValue(KeyframeItem<T> keyframe, float progress);
}
