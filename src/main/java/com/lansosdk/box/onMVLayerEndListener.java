/*
 * Signals that an MV layer has finished playing.
 */
package com.lansosdk.box;

/**
 * MV图层播放结束时回调.
 */
public interface onMVLayerEndListener {
    void onEnd(Layer layer);
}
