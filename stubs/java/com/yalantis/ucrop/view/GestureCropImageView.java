/*
 * Replacement for uCrop (com.yalantis.ucrop), which no registry serves.
 * A picture that is moved with one finger and zoomed with two (or a double tap) inside a crop
 * rectangle of the target aspect ratio; it keeps the rectangle covered, and reports each change
 * as CropData to its OnMatrixListener.
 */
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.yalantis.ucrop.model.CropData;

/**
 * Unlike uCrop's GestureCropImageView, this stub has no two-finger rotation, and it pulls the
 * picture back over the crop rectangle on every move instead of letting it go past and animating
 * it back when the finger lifts.
 */
public class GestureCropImageView extends ImageView {

    public interface OnMatrixListener {
        void onMatrixChanged(CropData data);
    }

    private static final float MAX_SCALE_MULTIPLIER = 10f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix mMatrix = new Matrix();
    private final RectF mCropRect = new RectF();
    private final RectF mImageRect = new RectF();
    private float mTargetAspectRatio;
    private boolean mDoubleScaleEnabled = true;
    private boolean mTouchOverlayEnabled;
    private OnMatrixListener mOnMatrixListener;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                postScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mDoubleScaleEnabled) {
                    // The scale doubles at once, whereas uCrop animates a zoom by one of several
                    // steps between its minimum and maximum scale.
                    postScale(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return mDoubleScaleEnabled;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    /** Fits a rectangle of the given aspect ratio (0 keeps the area's) centred in the area. */
    static void fitRect(RectF out, float left, float top, float width, float height, float aspect) {
        if (width <= 0 || height <= 0) {
            out.setEmpty();
            return;
        }
        float w = width;
        float h = height;
        if (aspect > 0) {
            if (width / height > aspect) {
                w = height * aspect;
            } else {
                h = width / aspect;
            }
        }
        float l = left + (width - w) / 2;
        float t = top + (height - h) / 2;
        out.set(l, t, l + w, t + h);
    }

    public void setDoubleScaleEnabled(boolean enabled) {
        mDoubleScaleEnabled = enabled;
    }

    public boolean isDoubleScaleEnabled() {
        return mDoubleScaleEnabled;
    }

    /** While touched, the sibling OverlayView of the UCropView is shown. */
    public void setOnTouchOverlayEnable(boolean enabled) {
        mTouchOverlayEnabled = enabled;
    }

    public void setTargetAspectRatio(float targetAspectRatio) {
        // A ratio of 0 here keeps the view area's own ratio, while in uCrop 0 means the source
        // picture's width over height.
        mTargetAspectRatio = targetAspectRatio;
        updateCropRect();
        if (getParent() instanceof UCropView) {
            ((UCropView) getParent()).getOverlayView().setTargetAspectRatio(targetAspectRatio);
        }
    }

    public float getTargetAspectRatio() {
        return mTargetAspectRatio;
    }

    public void setOnMatrixListener(OnMatrixListener listener) {
        mOnMatrixListener = listener;
    }

    public RectF getCropRect() {
        return mCropRect;
    }

    public float getCurrentScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateCropRect();
        fitImage();
    }

    private void updateCropRect() {
        fitRect(mCropRect, getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom(), mTargetAspectRatio);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        if (matrix != null && matrix != mMatrix) {
            mMatrix.set(matrix);
        }
        super.setImageMatrix(mMatrix);
        // ImageView may keep the same instance; make it redraw.
        invalidate();
    }

    /** Scales the picture to cover the crop rectangle, centred. */
    private void fitImage() {
        Drawable d = getDrawable();
        if (d == null || mCropRect.isEmpty() || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        float scale = Math.max(mCropRect.width() / dw, mCropRect.height() / dh);
        mMatrix.reset();
        mMatrix.postScale(scale, scale);
        mMatrix.postTranslate(mCropRect.centerX() - dw * scale / 2, mCropRect.centerY() - dh * scale / 2);
        setImageMatrix(mMatrix);
    }

    private float minScale() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return 0;
        }
        return Math.max(mCropRect.width() / d.getIntrinsicWidth(), mCropRect.height() / d.getIntrinsicHeight());
    }

    private void postScale(float factor, float px, float py) {
        float current = getCurrentScale();
        float min = minScale();
        float target = Math.max(min, Math.min(current * factor, min * MAX_SCALE_MULTIPLIER));
        if (current > 0) {
            mMatrix.postScale(target / current, target / current, px, py);
        }
        applyMatrix();
    }

    /** Keeps the crop rectangle covered by the picture, then shows and reports the matrix. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d != null) {
            mImageRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mMatrix.mapRect(mImageRect);
            float dx = 0;
            float dy = 0;
            if (mImageRect.left > mCropRect.left) {
                dx = mCropRect.left - mImageRect.left;
            } else if (mImageRect.right < mCropRect.right) {
                dx = mCropRect.right - mImageRect.right;
            }
            if (mImageRect.top > mCropRect.top) {
                dy = mCropRect.top - mImageRect.top;
            } else if (mImageRect.bottom < mCropRect.bottom) {
                dy = mCropRect.bottom - mImageRect.bottom;
            }
            mMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(mMatrix);
        if (mOnMatrixListener != null) {
            mOnMatrixListener.onMatrixChanged(getCropData());
        }
    }

    /** The current crop as CropData (a copy of the matrix, crop rectangle and image corners). */
    public CropData getCropData() {
        CropData data = new CropData();
        data.setCurrentMatrix(new Matrix(mMatrix));
        data.setCurrentScale(getCurrentScale());
        // The angle is always 0 because this stub cannot rotate, unlike uCrop, where the
        // two-finger twist changes it.
        data.setCurrentAngle(0);
        data.getCropRect().set(mCropRect);
        Drawable d = getDrawable();
        if (d != null) {
            RectF corners = data.getCurrentImageCorners();
            corners.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mMatrix.mapRect(corners);
        }
        return data;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        View overlay = getParent() instanceof UCropView ? ((UCropView) getParent()).getOverlayView() : null;
        int action = event.getActionMasked();
        if (mTouchOverlayEnabled && overlay != null) {
            if (action == MotionEvent.ACTION_DOWN) {
                overlay.setVisibility(VISIBLE);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                overlay.setVisibility(GONE);
            }
        }
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
