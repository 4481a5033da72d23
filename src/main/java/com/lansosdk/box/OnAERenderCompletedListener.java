/*
 * Receives the path of the finished AE output video.
 */
package com.lansosdk.box;

/**
 * AE合成完成回调, 参数是生成的视频路径.
 */
public interface OnAERenderCompletedListener {
    void onCompleted(String path);
}
