/*
 * Replacement for uCrop (com.yalantis.ucrop), which no registry serves.
 * Draws over the picture: the area outside the crop rectangle dimmed, the crop frame and an
 * optional 3x3 grid.
 */
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * This view only draws; its frame can't be dragged by the corners as uCrop's OverlayView allows
 * with freestyle crop on, and it has no circular dimmed layer.
 */
public class OverlayView extends View {
    private final RectF mCropViewRect = new RectF();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mOutside = new Path();
    private boolean mShowCropFrame = true;
    private boolean mShowCropGrid = true;
    private int mDimmedColor = 0x8C000000;
    private float mTargetAspectRatio;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(density);
        mFramePaint.setColor(Color.WHITE);
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setStrokeWidth(density / 2);
        mGridPaint.setColor(0x80FFFFFF);
    }

    public RectF getCropViewRect() {
        return mCropViewRect;
    }

    public void setShowCropFrame(boolean show) {
        mShowCropFrame = show;
        invalidate();
    }

    public void setShowCropGrid(boolean show) {
        mShowCropGrid = show;
        invalidate();
    }

    public void setCropFrameColor(int color) {
        mFramePaint.setColor(color);
        invalidate();
    }

    public void setCropGridColor(int color) {
        mGridPaint.setColor(color);
        invalidate();
    }

    public void setDimmedColor(int color) {
        mDimmedColor = color;
        invalidate();
    }

    public void setTargetAspectRatio(float targetAspectRatio) {
        mTargetAspectRatio = targetAspectRatio;
        updateCropRect();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateCropRect();
    }

    private void updateCropRect() {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        GestureCropImageView.fitRect(mCropViewRect, left, top, width, height, mTargetAspectRatio);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCropViewRect.isEmpty()) {
            return;
        }
        canvas.save();
        mOutside.reset();
        mOutside.setFillType(Path.FillType.EVEN_ODD);
        mOutside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mOutside.addRect(mCropViewRect, Path.Direction.CW);
        Paint dim = new Paint();
        dim.setColor(mDimmedColor);
        canvas.drawPath(mOutside, dim);
        canvas.restore();
        if (mShowCropGrid) {
            // The grid is fixed at two lines each way, where uCrop lets the row and column counts
            // be set.
            for (int i = 1; i < 3; i++) {
                float x = mCropViewRect.left + mCropViewRect.width() * i / 3;
                float y = mCropViewRect.top + mCropViewRect.height() * i / 3;
                canvas.drawLine(x, mCropViewRect.top, x, mCropViewRect.bottom, mGridPaint);
                canvas.drawLine(mCropViewRect.left, y, mCropViewRect.right, y, mGridPaint);
            }
        }
        if (mShowCropFrame) {
            canvas.drawRect(mCropViewRect, mFramePaint);
        }
    }
}
