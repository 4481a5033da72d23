/*
 * Delivers one extracted Bitmap with its time in microseconds.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

/**
 * 提取视频帧时, 每得到一帧回调一次.
 */
public interface onExtractVideoFrameProgressListener {
    void onExtractBitmap(Bitmap bmp, long ptsUS);
}
