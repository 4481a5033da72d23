/*
 * Extends the library's second one-pass processor so that setting the drawing pad size also sets a
 * scale size that fits the video inside the pad with its aspect ratio kept. setSticker() adds a
 * canvas layer whose runnable calls the listener with the canvas and the frame time.
 */
package com.soldaren.template.ui.aetemp;

import android.content.Context;
import android.graphics.Canvas;

import com.lansosdk.box.CanvasLayer;
import com.lansosdk.box.CanvasRunnable;
import com.lansosdk.videoeditor.VideoOneDo2;

public class WallPaperVideoOneDo2 extends VideoOneDo2 {
    private int scaleType;

    public WallPaperVideoOneDo2(Context context, String videoPath) throws Exception {
        super(context, videoPath);
    }

    public static final int RECORD_SCALE_TYPE_NONE          = 0;
    public static final int RECORD_SCALE_TYPE_FIT_XY        = 1;
    public static final int RECORD_SCALE_TYPE_CENTER        = 2;
    public static final int RECORD_SCALE_TYPE_CENTER_INSIDE = 3;
    public static final int RECORD_SCALE_TYPE_CENTER_CROP   = 4;

    @Override
    protected void setDrawPadSize(int width, int height) {
        super.setDrawPadSize(width, height);
        // Example: pad 720x1280 and video 1920x1080 give ratios 1.778 and 0.5625, so the scale
        // size is 720 x (int)(720 / 1.778) = 720 x 405, with the cast truncating.
        float inputRatio = mediaInfo.getWidth() * 1f / mediaInfo.getHeight();
        float outputRatio = width * 1f / height;
        if (Float.compare(inputRatio, outputRatio) == 0) {
            setScaleSize(width, height);
        } else if (inputRatio > outputRatio) {
            setScaleSize(width, (int) (width / inputRatio));
        } else {
            setScaleSize((int) (height * inputRatio), height);
        }
    }

    public interface StickerListener {
        void onDraw(Canvas canvas, long currentTimeUs);
    }

    public void setSticker(final StickerListener stickerListener) {
        // A null listener adds no layer at all.
        if (stickerListener == null) {
            return;
        }

        CanvasLayer canvasLayer = addCanvasLayer();
        // If the base returns no layer, the listener is never registered.
        if (canvasLayer != null) {
            canvasLayer.addCanvasRunnable(new CanvasRunnable() {
                @Override
                public void onDrawCanvas(CanvasLayer layer, Canvas canvas, long currentTimeUs) {
                    if (stickerListener != null) {
                        stickerListener.onDraw(canvas, currentTimeUs);
                    }
                }
            });
        }
    }
}
