/*
 * Delivers each new frame of a video layer with its timestamp.
 */
package com.lansosdk.box;

/**
 * 视频图层收到新的一帧时回调; 未开启进度回调时时间戳为-1.
 */
public interface VideoFrameCallback {
    void onFrame(Layer layer, long timestampUs);
}
