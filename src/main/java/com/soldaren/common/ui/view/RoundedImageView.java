package com.soldaren.common.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;

import com.soldaren.common.R;

/**
 * 带有圆角的image
 */
public class RoundedImageView extends AppCompatImageView {
    public static final String TAG = "RoundedImageView";

    // 默认的圆角半径为0
    public static final int DEFAULT_RADIUS = 0;
    // 默认的边框宽度为0
    public static final int DEFAULT_BORDER_WIDTH = 0;

    /**
     * Order must match the integer values of the android:scaleType attribute, because the
     * constructor uses that value as an index into this array.
     */
    private static final ScaleType[] SCALE_TYPES = {
            ScaleType.MATRIX,
            ScaleType.FIT_XY,
            ScaleType.FIT_START,
            ScaleType.FIT_CENTER,
            ScaleType.FIT_END,
            ScaleType.CENTER,
            ScaleType.CENTER_CROP,
            ScaleType.CENTER_INSIDE
    };

    private int cornerRadius = DEFAULT_RADIUS;  //畫圓角的半徑
    private int borderWidth = DEFAULT_BORDER_WIDTH;
    private ColorStateList borderColors = ColorStateList.valueOf(Color.BLACK);
    private ScaleType scaleType;
    private boolean oval = false;//是否绘制成椭圆
    private boolean roundBackground = false;

    private Drawable imageDrawable;
    private Drawable backgroundDrawable;
    private int resourceId;


    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView,
                defStyleAttr, 0);

        // -1 means the attribute is absent, and FIT_CENTER is used instead.
        int index = a.getInt(R.styleable.RoundedImageView_android_scaleType, -1);
        if (index >= 0) {
            setScaleType(SCALE_TYPES[index]);
        } else {
            // default scaletype to FIT_CENTER
            setScaleType(ScaleType.FIT_CENTER);
        }

        // A default of -1 marks an absent attribute; the checks below turn that, or any negative
        // size, into 0.
        cornerRadius = a.getDimensionPixelSize(
                R.styleable.RoundedImageView_corner_radius, -1);

        borderWidth = a.getDimensionPixelSize(
                R.styleable.RoundedImageView_border_width, -1);

        // don't allow negative values for corner radius
        if (cornerRadius < 0) {
            cornerRadius = DEFAULT_RADIUS;
        }

        // don't allow negative values for border width
        if (borderWidth < 0) {
            borderWidth = DEFAULT_BORDER_WIDTH;
        }

        // getColorStateList gives null when the attribute is absent, so black is used.
        borderColors = a.getColorStateList(R.styleable.RoundedImageView_border_color);
        if (borderColors == null) {
            borderColors = ColorStateList.valueOf(Color.BLACK);
        }
        roundBackground = a.getBoolean(R.styleable.RoundedImageView_round_background, false);
        oval = a.getBoolean(R.styleable.RoundedImageView_is_oval, false);
        // Drawables set while the superclass constructor ran were configured before these
        // attributes were read, so the settings are applied to them again here.
        updateImageDrawable();
        updateBackgroundDrawable();

        a.recycle();
    }

    /**
     * Loads the drawable for resourceId and wraps it as a RoundedDrawable.
     * Returns null if there are no resources.
     */
    private Drawable createResourceDrawable() {
        // With no resources there is no lookup and no log, and the result is null.
        final Resources resources = getResources();
        if (resources == null) return null;

        Drawable d = null;

        // resourceId 0 means no resource, so fromDrawable receives null.
        if (resourceId != 0) {
            try {
                d = resources.getDrawable(resourceId);
            } catch (Exception e) {
                Log.w(TAG, "Unable to find resource: " + resourceId, e);
                // Don't try again.
                resourceId = 0;
            }
        }
        return RoundedDrawable.fromDrawable(d);
    }

    private void updateBackgroundDrawable() {
        updateDrawable(backgroundDrawable, true);
    }

    private void updateImageDrawable() {
        updateDrawable(imageDrawable, false);
    }

    /**
     * Applies the view's current scale type, corners, border and oval flag to d. The background
     * gets no corners and no border unless roundBackground is set. Layers are handled one by one
     * through recursion, other drawable types are left untouched, and a null drawable is ignored.
     */
    private void updateDrawable(Drawable d, boolean isBackground) {
        if (null == d) {
            return;
        }
        if (d instanceof RoundedDrawable) {
            ((RoundedDrawable) d)
                    .setScaleType(scaleType)
                    .setCornerRadius(isBackground && !roundBackground ? 0f : cornerRadius)
                    .setBorderWidth(isBackground && !roundBackground ? 0 : borderWidth)
                    .setBorderColors(borderColors)
                    .setOval(oval);
        } else if (d instanceof LayerDrawable) {
            // loop through layers to and set image drawable if necessary
            LayerDrawable ld = ((LayerDrawable) d);
            int index;
            for (int i = 0; i < ld.getNumberOfLayers(); i++) {
                index = i;
                updateDrawable(ld.getDrawable(index), isBackground);
            }
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws on every state change so that a border colour list that varies by state can
        // follow the new state.
        invalidate();
    }

    /**
     * Return the color drawn to represent the border.
     *
     * @return The color of the border.
     */
    public int getBorderColor() {
        // Only the default colour is returned, not the colours for particular states.
        return borderColors.getDefaultColor();
    }

    /**
     * @return the colors drawn to represent the border
     */
    public ColorStateList getBorderColors() {
        return borderColors;
    }

    /**
     * Return the width of the border.
     *
     * @return The width of the border, in pixels.
     */
    public int getBorderWidth() {
        return borderWidth;
    }


    /**
     * Return the corner radius.
     *
     * @return the radius.
     */
    public int getCornerRadius() {
        return cornerRadius;
    }

    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * Return whether to display as oval
     *
     * @return if is oval, return true
     */
    public boolean isOval() {
        return oval;
    }

    /**
     * @return true if the background drawable gets the same corners and border as the image
     */
    public boolean isRoundBackground() {
        return roundBackground;
    }

    @Override
    public void setBackground(Drawable background) {
        setBackgroundDrawable(background);
    }

    @Override
    @Deprecated
    public void setBackgroundDrawable(Drawable background) {
        backgroundDrawable = RoundedDrawable.fromDrawable(background);
        updateBackgroundDrawable();
        super.setBackgroundDrawable(backgroundDrawable);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Clearing the id means a later setImageResource with the previous id reloads it instead
        // of returning early.
        resourceId = 0;
        imageDrawable = RoundedDrawable.fromDrawable(drawable);
        updateImageDrawable();
        super.setImageDrawable(imageDrawable);
    }

    /**
     * Sets the border color.
     *
     * @param color The new border color.
     */
    public void setBorderColor(int color) {
        setBorderColors(ColorStateList.valueOf(color));
    }

    /**
     * Sets the border colors.
     *
     * @param colors ColorStateList used to color the border.
     */
    public void setBorderColors(ColorStateList colors) {
        // A null argument never equals the current list, so it continues and becomes black.
        if (this.borderColors.equals(colors))
            return;

        borderColors = (colors != null) ? colors : ColorStateList.valueOf(Color.BLACK);
        updateImageDrawable();
        updateBackgroundDrawable();

        // With a border width of 0 no border is drawn, so a colour change needs no redraw.
        if (borderWidth > 0) {
            invalidate();
        }
    }

    /**
     * Sets the width of the border.
     *
     * @param width The new width, in pixels.
     */
    public void setBorderWidth(int width) {
        if (this.borderWidth == width) return;
        borderWidth = width;
        updateImageDrawable();
        updateBackgroundDrawable();
        invalidate();
    }

    /**
     * Set the corner radius.
     *
     * @param radius The new radius, in pixels.
     */
    public void setCornerRadius(int radius) {
        if (cornerRadius == radius) return;
        cornerRadius = radius;

        updateImageDrawable();
        updateBackgroundDrawable();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        resourceId = 0;
        imageDrawable = RoundedDrawable.fromBitmap(bm);
        updateImageDrawable();
        super.setImageDrawable(imageDrawable);
    }

    @Override
    public void setImageResource(int resId) {
        // Passing the same id again does nothing; the other image setters reset resourceId to 0 so
        // that this check stays accurate.
        if (resourceId != resId) {
            resourceId = resId;
            imageDrawable = createResourceDrawable();
            updateImageDrawable();
            super.setImageDrawable(imageDrawable);
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        // The superclass loads the URI first. Passing its result through setImageDrawable then
        // wraps it like any other image and resets resourceId.
        super.setImageURI(uri);
        setImageDrawable(getDrawable());
    }

    /**
     * Control how the image is drawn
     *
     * @param oval true will make the image round
     */
    public void setOval(boolean oval) {
        this.oval = oval;
        updateImageDrawable();
        updateBackgroundDrawable();
        invalidate();
    }

    /**
     * Control whether the background gets the same corners and border as the image.
     *
     * @param roundBackground
     *            If true, the background will be rounded like the image
     */
    public void setRoundBackground(boolean roundBackground) {
        if (this.roundBackground == roundBackground) return;
        this.roundBackground = roundBackground;
        updateBackgroundDrawable();
        invalidate();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType == null) {
            throw new NullPointerException();
        }

        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;

            // Every type except MATRIX is given to the superclass as FIT_XY. The chosen type stays
            // in this.scaleType, reaches each RoundedDrawable through updateDrawable, and is what
            // getScaleType returns.
            switch (scaleType) {
                case CENTER:
                case CENTER_CROP:
                case CENTER_INSIDE:
                case FIT_CENTER:
                case FIT_XY:
                case FIT_START:
                case FIT_END:
                    super.setScaleType(ScaleType.FIT_XY);
                    break;
                default:
                    super.setScaleType(scaleType);
                    break;
            }

            updateImageDrawable();
            updateBackgroundDrawable();
            invalidate();
        }
    }
}
