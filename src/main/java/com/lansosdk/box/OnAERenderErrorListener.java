/*
 * Receives the error message when AE rendering fails.
 */
package com.lansosdk.box;

/**
 * AE合成出错回调.
 */
public interface OnAERenderErrorListener {
    void onError(String msg);
}
