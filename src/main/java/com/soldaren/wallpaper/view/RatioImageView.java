/*
 * An ImageView whose size is locked to a width-to-height ratio, read from the first
 * wallpaperdd_RatioImageView attribute or set in code; a ratio of 0 or below, the default, keeps
 * normal measuring.
 */
package com.soldaren.wallpaper.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.soldaren.wallpaper.R;

/**
 * 设置宽高比的ImageView
 * 宽度有值时按宽度计算高度，否则按高度计算宽度
 */
public class RatioImageView extends AppCompatImageView {
    private float ratio;//宽高比

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.wallpaperdd_RatioImageView);
        ratio = attributes.getFloat(0, 0);
        attributes.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = MeasureSpec.getSize(heightMeasureSpec);


            // Only the spec sizes are used, not their modes, and both results are forced to
            // EXACTLY; for example, width 600 with ratio 1.5 gives height 400, and zero in both
            // stays 0 by 0.
            if (w > 0) {
                h = (int) (w / ratio);
            } else if (h > 0) {
                w = (int) (h * ratio);
            }

            w = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            h = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);

            super.onMeasure(w, h);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The new ratio is read on the next measure pass.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
