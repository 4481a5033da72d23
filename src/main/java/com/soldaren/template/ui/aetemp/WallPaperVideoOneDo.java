/*
 * Extends the library's one-pass video processor with a text and sticker overlay and extra ways to
 * fit the video into the output size. setDestSize() stores a scale mode and the destination size.
 * The overridden adjustVideoScale() then sizes and places the inherited video layer to match that
 * mode. addCanvasLayer() creates an overlay layer only if text or a sticker listener is set when
 * it runs, so setSticker() must come before the layer is created. The overlay draws the text and
 * then calls the sticker listener for every frame.
 */
package com.soldaren.template.ui.aetemp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.lansosdk.box.CanvasLayer;
import com.lansosdk.videoeditor.VideoOneDo;

public class WallPaperVideoOneDo extends VideoOneDo {
    private StickerListener stickerListener;
    /**
     * NONE, the field's default, uses the base class's scaling. The other modes are handled in
     * adjustVideoScale().
     */
    public static final int RECORD_SCALE_TYPE_NONE          = 0;
    public static final int RECORD_SCALE_TYPE_FIT_XY        = 1;
    public static final int RECORD_SCALE_TYPE_CENTER        = 2;
    public static final int RECORD_SCALE_TYPE_CENTER_INSIDE = 3;
    public static final int RECORD_SCALE_TYPE_CENTER_CROP   = 4;

    public interface StickerListener {

        public void onDraw(Canvas canvas, long currentTimeUs);
    }

    private int scaleType;

    public WallPaperVideoOneDo(Context ctx, String videoPath) throws Exception {
        super(ctx, videoPath);
    }

    @Override
    protected void addCanvasLayer() {
        // No overlay layer is created when neither text nor a listener is set, and a listener set
        // later then gets no layer to draw on.
        if (this.textAdd != null
                || stickerListener != null) {
            canvasLayer = drawPad.addCanvasLayer();
            // Runs for each frame with that frame's time; it reads textAdd and stickerListener at
            // draw time, so later changes affect later frames.
            canvasLayer.addCanvasRunnable((CanvasLayer layer, Canvas canvas, long currentTimeUs) -> {
                if (textAdd != null) {
                    // Red 20-pixel antialiased text, with its baseline at y = 20 and its start at
                    // x = 20.
                    Paint paint = new Paint();
                    paint.setColor(Color.RED);
                    paint.setAntiAlias(true);
                    paint.setTextSize(20);
                    canvas.drawText(textAdd, 20, 20, paint);
                }

                if (stickerListener != null) {
                    stickerListener.onDraw(canvas, currentTimeUs);
                }
            });
        }
    }

    @Override
    protected void adjustVideoScale() {
        // Any crop width above zero makes the base scaling win over every custom mode.
        if (this.scaleType == RECORD_SCALE_TYPE_NONE
                || this.cropWidth > 0){
            super.adjustVideoScale();
            return;
        }

        float outputRatio;
        float inputRatio;

        switch (scaleType) {
            case RECORD_SCALE_TYPE_FIT_XY:
                // Stretches the video to the destination size without keeping its aspect ratio.
                this.videoLayer.setScaledValue(this.scaleWidth, this.scaleHeight);
                break;
            case RECORD_SCALE_TYPE_CENTER:
                // Keeps the video's own size and places it at half the destination width and
                // height.
                this.videoLayer.setScaledValue(mediaInfo.getWidth(), mediaInfo.getHeight());
                this.videoLayer.setPosition((int)(this.scaleWidth / 2f), (int)(this.scaleHeight / 2f));
                break;
            case RECORD_SCALE_TYPE_CENTER_INSIDE:
                // Fits the whole video inside. With output 720x1280 (ratio 0.5625) and input
                // 1920x1080 (ratio 1.778), the input is wider, so it becomes 720 x 405 and bands
                // remain above and below.
                outputRatio = this.scaleWidth * 1.0f / this.scaleHeight;
                inputRatio = mediaInfo.getWidth() * 1.0f / mediaInfo.getHeight();

                // Only exactly equal float ratios take this branch; near-equal ones take the
                // others and give almost the same size.
                if (Float.compare(outputRatio, inputRatio) == 0) {
                    this.videoLayer.setScaledValue(this.scaleWidth, this.scaleHeight);
                } else if (inputRatio > outputRatio) {
                    this.videoLayer.setScaledValue(this.scaleWidth, scaleWidth / inputRatio);
                    this.videoLayer.setPosition((int) (this.scaleWidth / 2f), (int) (this.scaleHeight / 2f));
                } else {
                    this.videoLayer.setScaledValue(this.scaleHeight * inputRatio, scaleHeight);
                    this.videoLayer.setPosition((int) (this.scaleWidth / 2f), (int) (this.scaleHeight / 2f));
                }
                break;
            case RECORD_SCALE_TYPE_CENTER_CROP:
                // Fills the output instead. Same example: height 1280 and width 1280 * 1.778,
                // about 2276, so the width overflows the output.
                outputRatio = this.scaleWidth * 1.0f / this.scaleHeight;
                inputRatio = mediaInfo.getWidth() * 1.0f / mediaInfo.getHeight();

                if (Float.compare(outputRatio, inputRatio) == 0) {
                    this.videoLayer.setScaledValue(this.scaleWidth, this.scaleHeight);
                } else if (inputRatio > outputRatio) {
                    this.videoLayer.setScaledValue(this.scaleHeight * inputRatio, this.scaleHeight);
                    this.videoLayer.setPosition((int) (this.scaleWidth / 2f), (int) (this.scaleHeight / 2f));

                } else {
                    this.videoLayer.setScaledValue(this.scaleWidth, scaleWidth / inputRatio);
                    this.videoLayer.setPosition((int) (this.scaleWidth / 2f), (int) (this.scaleHeight / 2f));
                }
                break;
            default:
                super.adjustVideoScale();
                break;
        }
    }

    /**
     * The mode is stored before setScaleWidth() runs, so it is already set when scaling uses it.
     */
    public void setDestSize(final int width, final int height, int scaleType) {
        this.scaleType = scaleType;
        setScaleWidth(width, height);
    }

    public void setSticker(final StickerListener listener) {
        this.stickerListener = listener;
    }
}
