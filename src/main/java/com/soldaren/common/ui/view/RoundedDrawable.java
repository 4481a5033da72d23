/*
 * Draws a bitmap shaped as a rounded rectangle or an oval, with an optional stroked border, by
 * painting the shape with a BitmapShader instead of clipping the canvas. updateShaderMatrix maps
 * the bitmap into the area inside the border according to the ScaleType, and runs whenever bounds,
 * border width or scale type change; draw then only fills drawableRect with the shader and strokes
 * borderRect. fromDrawable converts other drawables, first rendering non-bitmap ones into a new
 * bitmap. Setters return this so calls can be chained.
 */
package com.soldaren.common.ui.view;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView.ScaleType;

/**
 * 把图片画成圆角（或椭圆）并可带边框的Drawable，供RoundedImageView使用
 */
public class RoundedDrawable extends Drawable {
    private final Bitmap bitmap;
    private final int bitmapWidth;
    private final int bitmapHeight;
    /**
     * The bitmap reaches the canvas only through this paint's shader, so the shape drawn with it
     * decides which pixels show.
     */
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final BitmapShader bitmapShader;
    private final Matrix shaderMatrix = new Matrix();
    private final RectF bitmapRect = new RectF();
    private final RectF drawableRect = new RectF();
    private final RectF borderRect = new RectF();

    private float cornerRadius = 0;
    private float borderWidth = 0;
    private ColorStateList borderColors = ColorStateList.valueOf(Color.BLACK);
    private boolean oval = false;
    private ScaleType scaleType = ScaleType.FIT_CENTER;

    public RoundedDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        bitmapRect.set(0, 0, bitmapWidth, bitmapHeight);
        // CLAMP stretches the edge pixels wherever the mapped bitmap is smaller than the shape,
        // for example the bands left by FIT_CENTER.
        bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapPaint.setShader(bitmapShader);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public static RoundedDrawable fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new RoundedDrawable(bitmap);
    }

    /**
     * 把任意Drawable转换成RoundedDrawable；LayerDrawable逐层转换，无法取得图片时原样返回
     */
    public static Drawable fromDrawable(Drawable drawable) {
        if (drawable == null || drawable instanceof RoundedDrawable) {
            return drawable;
        }
        if (drawable instanceof LayerDrawable) {
            LayerDrawable ld = (LayerDrawable) drawable;
            // LayerDrawable only replaces layers by id, so each layer gets its index as a
            // temporary unique id, is swapped for its converted version, and then gets its
            // original id back.
            int[] ids = new int[ld.getNumberOfLayers()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = ld.getId(i);
                ld.setId(i, i);
            }
            for (int i = 0; i < ids.length; i++) {
                Drawable layer = ld.getDrawable(i);
                // The recursion also handles nested layer drawables; layers that cannot be
                // converted are put back unchanged.
                ld.setDrawableByLayerId(i, fromDrawable(layer));
            }
            for (int i = 0; i < ids.length; i++) {
                ld.setId(i, ids[i]);
            }
            return ld;
        }
        Bitmap bm = drawableToBitmap(drawable);
        return bm == null ? drawable : new RoundedDrawable(bm);
    }

    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, so the bitmap is at least 2 by 2 pixels;
        // a ColorDrawable becomes a 2 by 2 bitmap of its color.
        int width = Math.max(drawable.getIntrinsicWidth(), 2);
        int height = Math.max(drawable.getIntrinsicHeight(), 2);
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (Throwable e) {
            return null;
        }
    }

    public Bitmap getSourceBitmap() {
        return bitmap;
    }

    @Override
    public boolean isStateful() {
        // The drawable reacts to view state only when the border colors vary by state.
        return borderColors.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Returns true only when the border color really changed, which tells the framework to
        // redraw.
        int newColor = borderColors.getColorForState(state, 0);
        if (borderPaint.getColor() != newColor) {
            borderPaint.setColor(newColor);
            return true;
        }
        return super.onStateChange(state);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateShaderMatrix();
    }

    private void updateShaderMatrix() {
        Rect bounds = getBounds();
        // A stroke is centered on its path, so borderRect is inset by half the width and the image
        // area by the full width: with bounds 0 to 100 and border 4, the border runs along 2 to 98
        // and the image fills 4 to 96.
        float half = borderWidth / 2;
        borderRect.set(bounds);
        borderRect.inset(half, half);
        drawableRect.set(borderRect);
        drawableRect.inset(half, half);
        shaderMatrix.reset();
        float dw = drawableRect.width();
        float dh = drawableRect.height();
        switch (scaleType) {
            case CENTER: {
                shaderMatrix.setTranslate(Math.round((dw - bitmapWidth) * 0.5f + drawableRect.left),
                        Math.round((dh - bitmapHeight) * 0.5f + drawableRect.top));
                break;
            }
            case CENTER_CROP: {
                float scale;
                float dx = 0;
                float dy = 0;
                // Compares aspect ratios without dividing: a 200x100 bitmap in a 100x100 area
                // gives 200*100 > 100*100, so it is scaled by height (1.0) and shifted by (100 -
                // 200) * 0.5 = -50, cropping both sides.
                if (bitmapWidth * dh > dw * bitmapHeight) {
                    scale = dh / bitmapHeight;
                    dx = (dw - bitmapWidth * scale) * 0.5f;
                } else {
                    scale = dw / bitmapWidth;
                    dy = (dh - bitmapHeight * scale) * 0.5f;
                }
                shaderMatrix.setScale(scale, scale);
                shaderMatrix.postTranslate(Math.round(dx) + drawableRect.left, Math.round(dy) + drawableRect.top);
                break;
            }
            case CENTER_INSIDE: {
                // Like FIT_CENTER but never enlarges: the scale is capped at 1, so a small bitmap
                // keeps its own size and is centered.
                float scale = Math.min(1.0f, Math.min(dw / bitmapWidth, dh / bitmapHeight));
                shaderMatrix.setScale(scale, scale);
                shaderMatrix.postTranslate(Math.round((dw - bitmapWidth * scale) * 0.5f) + drawableRect.left,
                        Math.round((dh - bitmapHeight * scale) * 0.5f) + drawableRect.top);
                break;
            }
            case FIT_XY:
            case MATRIX:
                // MATRIX is treated like FIT_XY, stretching the bitmap to fill the whole area.
                shaderMatrix.setRectToRect(bitmapRect, drawableRect, Matrix.ScaleToFit.FILL);
                break;
            case FIT_START:
                shaderMatrix.setRectToRect(bitmapRect, drawableRect, Matrix.ScaleToFit.START);
                break;
            case FIT_END:
                shaderMatrix.setRectToRect(bitmapRect, drawableRect, Matrix.ScaleToFit.END);
                break;
            case FIT_CENTER:
            default:
                shaderMatrix.setRectToRect(bitmapRect, drawableRect, Matrix.ScaleToFit.CENTER);
                break;
        }
        bitmapShader.setLocalMatrix(shaderMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        if (oval) {
            canvas.drawOval(drawableRect, bitmapPaint);
            if (borderWidth > 0) {
                canvas.drawOval(borderRect, borderPaint);
            }
        } else {
            // The inner radius shrinks by the border width so the image curve stays inside the
            // border curve: radius 10 with border 4 gives 6, and never less than 0.
            canvas.drawRoundRect(drawableRect, Math.max(cornerRadius - borderWidth, 0),
                    Math.max(cornerRadius - borderWidth, 0), bitmapPaint);
            if (borderWidth > 0) {
                canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
            }
        }
    }

    @Override
    public int getOpacity() {
        // Always translucent, since the corners outside the shape are left undrawn.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        bitmapPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmapWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmapHeight;
    }

    public RoundedDrawable setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidateSelf();
        return this;
    }

    public RoundedDrawable setBorderWidth(float width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        // The border width moves both rectangles, so the shader mapping is recomputed, not just
        // the stroke width.
        updateShaderMatrix();
        invalidateSelf();
        return this;
    }

    public RoundedDrawable setBorderColors(ColorStateList colors) {
        // A null list becomes a fully transparent border color.
        borderColors = colors != null ? colors : ColorStateList.valueOf(0);
        borderPaint.setColor(borderColors.getColorForState(getState(), 0));
        invalidateSelf();
        return this;
    }

    public RoundedDrawable setOval(boolean oval) {
        this.oval = oval;
        invalidateSelf();
        return this;
    }

    public RoundedDrawable setScaleType(ScaleType scaleType) {
        if (scaleType == null) {
            scaleType = ScaleType.FIT_CENTER;
        }
        if (this.scaleType != scaleType) {
            // Recomputes the mapping only on a real change; there is no invalidateSelf here, so
            // the new scaling shows on the next redraw.
            this.scaleType = scaleType;
            updateShaderMatrix();
        }
        return this;
    }
}
