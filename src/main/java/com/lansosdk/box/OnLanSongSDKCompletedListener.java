/*
 * Receives the output video path when processing finishes.
 */
package com.lansosdk.box;

/**
 * SDK 处理的Completed回调.
 */
public interface OnLanSongSDKCompletedListener {
    void onLanSongSDKCompleted(String dstVideo);
}
