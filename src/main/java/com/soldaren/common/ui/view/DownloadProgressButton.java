/*
 * Draws a rounded background behind the TextView's text. In STATE_NORMAL the background is one
 * solid color. In any other state it is a lighter base, with the darker color filling from the
 * left in proportion to progress/maxProgress. setState and setProgress store their value and
 * invalidate so that onDraw repaints.
 */
package com.soldaren.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.soldaren.common.utils.DensityUtil;

/**
 * 带下载进度的按钮：state为0时显示普通文字，其他状态下按进度填充背景并显示进度文字
 */
public class DownloadProgressButton extends android.support.v7.widget.AppCompatTextView {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_DOWNLOADING = 1;

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int state = STATE_NORMAL;
    private float progress = 0;
    /**
     * Kept above zero by setMaxProgress, so the division in onDraw never divides by zero.
     */
    private float maxProgress = 100;

    public DownloadProgressButton(Context context) {
        this(context, null);
    }

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public DownloadProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bgPaint.setColor(Color.rgb(0xFF, 0x6C, 0x2B));
        progressPaint.setColor(Color.rgb(0xFF, 0xA9, 0x80));
        setGravity(android.view.Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public void setMaxProgress(float maxProgress) {
        if (maxProgress > 0) {
            this.maxProgress = maxProgress;
        }
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // Clamped to 0..maxProgress. For example, 120 with max 100 is stored as 100, and -5 is
        // stored as 0.
        this.progress = Math.max(0, Math.min(maxProgress, progress));
        invalidate();
    }

    public void setCurrentText(CharSequence text) {
        setText(text);
    }

    /**
     * No extra invalidate is needed here, because setProgress already invalidates and setText
     * triggers its own redraw.
     */
    public void setProgressText(String text, float progress) {
        setProgress(progress);
        setText(text);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = DensityUtil.dp2px(4);
        rect.set(0, 0, getWidth(), getHeight());
        // Any state other than STATE_NORMAL draws the progress form, not only STATE_DOWNLOADING.
        if (state == STATE_NORMAL) {
            canvas.drawRoundRect(rect, radius, radius, bgPaint);
        } else {
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
            canvas.save();
            // Clips the second draw to the finished fraction. With width 200, progress 30 and max
            // 100, the dark fill covers x 0..60 and the light base shows over 60..200.
            // save/restore removes the clip before the text is drawn.
            canvas.clipRect(0, 0, getWidth() * progress / maxProgress, getHeight());
            canvas.drawRoundRect(rect, radius, radius, bgPaint);
            canvas.restore();
        }
        // Called last so the text is painted above both backgrounds.
        super.onDraw(canvas);
    }
}
