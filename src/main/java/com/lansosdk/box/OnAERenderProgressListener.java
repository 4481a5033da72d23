/*
 * Receives the current position and total during AE rendering.
 */
package com.lansosdk.box;

/**
 * AE合成的进度回调.
 */
public interface OnAERenderProgressListener {
    void onProgress(long present, int total);
}
