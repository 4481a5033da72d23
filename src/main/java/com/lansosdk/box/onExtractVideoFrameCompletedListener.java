/*
 * Called once frame extraction has finished.
 */
package com.lansosdk.box;

/**
 * 提取视频帧完成回调.
 */
public interface onExtractVideoFrameCompletedListener {
    void onCompleted(ExtractVideoFrame v);
}
