/*
 * Receives an integer error code when SDK processing fails.
 */
package com.lansosdk.box;

/**
 * SDK 处理的Error回调.
 */
public interface OnLanSongSDKErrorListener {
    void onLanSongSDKError(int errorCode);
}
