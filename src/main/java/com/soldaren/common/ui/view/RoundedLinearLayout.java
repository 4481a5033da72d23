/*
 * Clips a LinearLayout and everything drawn inside it to a rounded rectangle. Each size change
 * redraws a view-sized bitmap holding a white rounded rectangle with the corner radius. draw then
 * renders the layout into an offscreen layer and blends that bitmap over it with DST_IN, so only
 * pixels under the rectangle stay. Until a mask exists, or if allocating it ran out of memory, the
 * layout draws unclipped.
 */
package com.soldaren.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.soldaren.common.R;

/**
 * 带有圆角的LinearLayout
 */
public class RoundedLinearLayout extends LinearLayout {

    /**
     * 圆角大小的默认值
     */
    private int cornerRadius = 10;

    /**
     * 绘制圆角的画笔
     */
    private Paint paint;

    /**
     * 圆角的图形
     */
    private Bitmap maskBitmap;

    /**
     * paint相关属性
     */
    private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    /**
     * 绘制图层使用的画笔
     */
    private final Paint layerPaint = new Paint();

    public RoundedLinearLayout(Context context) {
        this(context, null);
    }

    public RoundedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.RoundedLinearLayout);

        // getDimensionPixelSize returns pixels; the value is 10dp in pixels when the attribute is absent.
        cornerRadius = a.getDimensionPixelSize(R.styleable.RoundedLinearLayout_corner_radius_r,
                (int) (10 * context.getResources().getDisplayMetrics().density));

        a.recycle();

        // The paint must exist before the first onSizeChanged, because updateMask draws the mask
        // with it.
        initPaint();
    }

    private void initPaint() {

        // 让ViewGroup也执行绘制
        setWillNotDraw(false);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // DST_IN keeps destination pixels scaled by the mask's alpha and ignores its color, so
        // opaque white keeps the covered content fully visible.
        paint.setColor(Color.WHITE);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#draw(android.graphics.Canvas)
     */
    @Override
    public void draw(Canvas canvas) {
        if (maskBitmap == null) {
            super.draw(canvas);
        } else {
            // The offscreen layer confines DST_IN to this view's own pixels; blending straight
            // onto the shared canvas would also clear whatever the parent drew beneath the
            // corners.
            int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), layerPaint,
                    Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                            | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                            | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                            | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            super.draw(canvas);
            paint.setXfermode(xfermode);
            canvas.drawBitmap(maskBitmap, 0, 0, paint);
            // The xfermode is cleared again because updateMask draws the mask with this same paint
            // and needs normal blending.
            paint.setXfermode(null);
            canvas.restoreToCount(sc);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 尺寸变化后重新生成圆角遮罩
        updateMask();
    }

    private void updateMask() {
        // A zero dimension would make createBitmap throw, so the previous mask, if any, is kept.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        // 生成位图
        try {
            // On OutOfMemoryError maskBitmap stays null and draw falls back to plain, unclipped
            // drawing.
            maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
        }
        if (maskBitmap != null) {
            Canvas c = new Canvas(maskBitmap);
            // cornerRadius is already in pixels.
            final float scale = cornerRadius;
            c.drawRoundRect(new RectF(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight()), scale, scale, paint);
        }
    }
}
