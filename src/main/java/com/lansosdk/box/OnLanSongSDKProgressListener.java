/*
 * Receives the presentation time in microseconds and percent done.
 */
package com.lansosdk.box;

/**
 * SDK 处理的Progress回调.
 */
public interface OnLanSongSDKProgressListener {
    void onLanSongSDKProgress(long ptsUs, int percent);
}
