/*
 * Reports decode progress of a video layer in microseconds.
 */
package com.lansosdk.box;

/**
 * 视频图层的解码进度回调, 时间单位微秒.
 */
public interface onVideoLayerProgressListener {
    void onProgress(Layer layer, long ptsUs);
}
