/*
 * Draws a recording button inside the square that fits its bounds, in three parts: a stroked
 * outline circle, a progress arc in the ring colour over the same circle, and a filled centre
 * circle. Every setter stores its value and calls invalidateSelf, so an animator driving progress,
 * either scale or the centre colour causes a redraw. The Builder only collects the fixed ring
 * width and colours for the private constructor.
 */
package com.belrolia.mengliao.match.ui.widgets;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 录制按钮：外圈描边、进度圆环和中心圆。
 * circleScaleOuter、circleScaleInner、progress可用属性动画改变，progress为0到-1(逆时针)
 */
public class CircularProgressDrawable extends Drawable {
    /**
     * One Paint is shared by all three shapes. draw resets style, stroke width and colour before
     * each shape, so that order must be kept.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private float progress;
    private float circleScaleOuter = 1.0f;
    private float circleScaleInner = 0.88f;
    private final int ringWidth;
    private final int outlineColor;
    private final int ringColor;
    private int centerColor;

    private CircularProgressDrawable(int ringWidth, int outlineColor, int ringColor, int centerColor) {
        this.ringWidth = ringWidth;
        this.outlineColor = outlineColor;
        this.ringColor = ringColor;
        this.centerColor = centerColor;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float size = Math.min(b.width(), b.height());
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        // The outer scale is capped at 1.2 and divided by 1.2, so a scale of 1.2 fills the
        // available radius and the default 1.0 uses 5/6 of it. Example: a 120px square with
        // ringWidth 6 gives (60-6)*1.0/1.2 = 45.
        float outerRadius = (size / 2f - ringWidth) * Math.min(circleScaleOuter, 1.2f) / 1.2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(outlineColor);
        canvas.drawCircle(cx, cy, outerRadius, paint);
        arcRect.set(cx - outerRadius, cy - outerRadius, cx + outerRadius, cy + outerRadius);
        paint.setColor(ringColor);
        // The arc starts at twelve o'clock (-90 degrees) and sweeps 360*progress degrees. Progress
        // -0.25 sweeps 90 degrees counter-clockwise, and 0 draws no arc.
        canvas.drawArc(arcRect, -90, 360 * progress, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(centerColor);
        // The centre radius is the outer radius minus one ring width, then scaled. With the
        // numbers above, (45-6)*0.88 = 34.32.
        canvas.drawCircle(cx, cy, (outerRadius - ringWidth) * circleScaleInner, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the circles never cover the whole bounds.
        return PixelFormat.TRANSLUCENT;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    public float getCircleScaleOuter() {
        return circleScaleOuter;
    }

    public void setCircleScaleOuter(float circleScaleOuter) {
        this.circleScaleOuter = circleScaleOuter;
        invalidateSelf();
    }

    public float getCircleScaleInner() {
        return circleScaleInner;
    }

    public void setCircleScaleInner(float circleScaleInner) {
        this.circleScaleInner = circleScaleInner;
        invalidateSelf();
    }

    public int getCenterColor() {
        return centerColor;
    }

    public void setCenterColor(int centerColor) {
        this.centerColor = centerColor;
        invalidateSelf();
    }

    /**
     * Any field left unset stays 0, which means no ring width or a fully transparent colour.
     */
    public static class Builder {
        private int ringWidth;
        private int outlineColor;
        private int ringColor;
        private int centerColor;

        public Builder setRingWidth(int ringWidth) {
            this.ringWidth = ringWidth;
            return this;
        }

        public Builder setOutlineColor(int outlineColor) {
            this.outlineColor = outlineColor;
            return this;
        }

        public Builder setRingColor(int ringColor) {
            this.ringColor = ringColor;
            return this;
        }

        public Builder setCenterColor(int centerColor) {
            this.centerColor = centerColor;
            return this;
        }

        public CircularProgressDrawable create() {
            return new CircularProgressDrawable(ringWidth, outlineColor, ringColor, centerColor);
        }
    }
}
