package com.lansosdk.box;

import android.graphics.Canvas;

/**
 * CanvasLayer 每帧回调, 在 canvas 上绘制.
 */
public interface CanvasRunnable {
    /**
     * Called for each frame with the layer being drawn and its canvas.
     */
    void onDrawCanvas(CanvasLayer layer, Canvas canvas, long currentTimeUs);
}
