/*
 * Same shape as the progress callback, under a separate name.
 */
package com.lansosdk.box;

/**
 * SDK 处理的ThreadProgress回调.
 */
public interface OnLanSongSDKThreadProgressListener {
    void onLanSongSDKProgress(long ptsUs, int percent);
}
