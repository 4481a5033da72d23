/*
 * Draws a circular progress indicator: a faint full ring, an orange arc for progress out of max,
 * and a centered label. The setters clamp or validate their values and then invalidate. onDraw
 * rebuilds the geometry from the current view size on every pass. The label is the caller's text
 * when one is set, otherwise the rounded percentage.
 */
package com.soldaren.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.soldaren.common.utils.DensityUtil;

/**
 * 圆环下载进度，中间显示百分比或文字
 */
public class DownloadProgressView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress = 0;
    private int max = 100;
    private String text;

    public DownloadProgressView(Context context) {
        this(context, null);
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float stroke = DensityUtil.dp2px(3);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.rgb(0xFF, 0x6C, 0x2B));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DensityUtil.dp2px(12));
    }

    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public int getMax() {
        return max;
    }

    public void setProgress(float progress) {
        // Clamped to 0..max. max itself stays positive because setMax ignores values below 1.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /**
     * 百分比进度（0~100）
     */
    public void setDonut_progress(int percent) {
        // Converts a percentage to the current scale. For example, 50 percent with max 200 sets
        // progress 100.
        setProgress(percent * max / 100f);
    }

    public void setText(String text) {
        // Passing null switches the label back to the percentage.
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        // Centers a square whose side is the smaller view dimension and insets it by one stroke
        // width on each edge. A 100x60 view with a 9px stroke gives the oval 29,9 to 71,51.
        oval.set((getWidth() - size) / 2 + stroke, (getHeight() - size) / 2 + stroke,
                (getWidth() + size) / 2 - stroke, (getHeight() + size) / 2 - stroke);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // Starts at 12 o'clock (-90 degrees) and sweeps clockwise. Progress 25 of 100 sweeps 90
        // degrees.
        canvas.drawArc(oval, -90, 360 * progress / max, false, progressPaint);
        // Progress 33.4 of 100 rounds to "33%".
        String label = text != null ? text : Math.round(progress * 100 / max) + "%";
        // ascent is negative, so subtracting half of descent+ascent moves the baseline down until
        // the middle of the text sits on the view's center line.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(label, getWidth() / 2f, y, textPaint);
    }
}
