/*
 * Plays a list of slide images as a timed slideshow in which slide i owns the span from i *
 * stayTime to (i + 1) * stayTime milliseconds. addLayer renders every slide once into a black,
 * view-sized bitmap and adds it to a DrawPadAutoExecute as a bitmap layer with a timed animation.
 * doDraw draws one frame for a progress value: getFrameDrawable picks the slide index, and
 * cachedDrawable with cacheIndex keep the last scaled image so that repeated frames of the same
 * slide skip decoding. Only slides, stayTime and preview travel through a Parcel, so the cache
 * always starts empty after unparcelling.
 */
package com.soldaren.slidevideo.slide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.lansosdk.box.Layer;
import com.lansosdk.box.ScaleAnimation;
import com.lansosdk.videoeditor.DrawPadAutoExecute;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.utils.BitmapUtil;

import java.util.List;

public class SlideTranslationAnimationController implements SlideAnimationController {


    private static final String TAG = SlideTranslationAnimationController.class.getSimpleName();
    private List<SlideSourceData> slides;
    /**
     * Scaled image of slide cacheIndex, reused by getFrameDrawable while progress stays inside
     * that slide's span.
     */
    private BitmapDrawable cachedDrawable;
    private boolean preview; // 加载图片时, 是否加载缩略图
    private int cacheIndex; // 当前显示的图片的index
    /**
     * Milliseconds; it is also the divisor in getFrameDrawable, so a value of zero makes that
     * division throw.
     */
    private int stayTime; // 每张图停留时间, 默认3s

    public SlideTranslationAnimationController(List<SlideSourceData> slides) {
        this.slides = slides;
        cacheIndex = -1;
        cachedDrawable = null;
        // Only getFrameDrawable reads this flag; addLayer always loads the full path through
        // getPath.
        preview = true;
        stayTime = 3 * 1000;
    }

    /**
     * Reads in the same order writeToParcel writes: slides, stayTime, then the preview byte.
     * cachedDrawable stays null, so the first getFrameDrawable call decodes whatever cacheIndex
     * holds.
     */
    protected SlideTranslationAnimationController(Parcel in) {
        slides = in.createTypedArrayList(SlideSourceData.CREATOR);
        stayTime = in.readInt();
        preview = in.readByte() != 0;
    }

    @Override
    public void addLayer(DrawPadAutoExecute drawPadAutoExecute, int viewWidth, int viewHeight) {

        if (slides == null) {
            return;
        }

        // A null slide or null pad skips that index but keeps the timing of later slides, because
        // startTime comes from i and not from a running count.
        for (int i = 0; i < slides.size(); i++) {
            SlideSourceData slide = slides.get(i);

            if (slide == null || drawPadAutoExecute == null) {
                continue;
            }

            // Example: with stayTime 3000, slide 2 starts at 6000.
            long startTime = i * stayTime;
            Layer layer = null;
            // Any failure while decoding or adding the layer is printed and that slide gets no
            // layer; the loop continues with the next slide.
            try {
                Bitmap bitmap = createSlideBitmap(slide.getPath(), viewWidth, viewHeight);

                if (bitmap != null) {
                    layer = drawPadAutoExecute.addBitmapLayer(bitmap);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            if (layer != null) {
                // The layer starts hidden, and the ScaleAnimation from 1.0 to 1.0 keeps it at its
                // own size while tying it to a window built from startTime and stayTime.
                layer.setVisibility(View.INVISIBLE);
                layer.addAnimationOLD(new ScaleAnimation(startTime * 1000, stayTime * 1000, 1.0f, 1.0f));
            }

        }

    }

    /**
     * Returns a view-sized RGB_565 bitmap filled with black that holds the slide fitted and
     * centred, or null when the image cannot be loaded.
     */
    private Bitmap createSlideBitmap(String path, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        Drawable drawable = loadScaledDrawable(path, width, height);

        if (drawable == null) {
            return null;
        }

        // Float centring offsets; example: a 1080x540 image in a 1080x1920 bitmap gives left 0 and
        // top 690.
        float left = (width - drawable.getIntrinsicWidth()) / 2.0f;
        float top = (height - drawable.getIntrinsicHeight()) / 2.0f;
        canvas.translate(left, top);

        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Forces the next getFrameDrawable call to decode again. setPreview does not do this, so after
     * switching preview the current slide keeps its old image until this runs or the index
     * changes.
     */
    public void clearCache() {
        cacheIndex = -1;
        cachedDrawable = null;
    }

    /**
     * Clears to black first, so a slide that fails to load shows as a black frame.
     */
    @Override
    public void doDraw(Canvas canvas, int viewWidth, int viewHeight, long progress) {

        canvas.drawColor(Color.BLACK);

        Drawable drawable = getFrameDrawable(viewWidth, viewHeight, progress);

        if (drawable == null) {
            return;
        }

        // Integer centring, unlike the float offsets in createSlideBitmap, so an odd difference
        // loses half a pixel.
        int left = (viewWidth - drawable.getIntrinsicWidth()) / 2;
        int top = (viewHeight - drawable.getIntrinsicHeight()) / 2;
        canvas.translate(left, top);

        drawable.draw(canvas);

        return;

    }

    /**
     * Maps a progress time in milliseconds to a slide index and returns that slide's fitted
     * drawable. slides must be non-empty, because the index is taken modulo its size.
     */
    private Drawable getFrameDrawable(int viewWidth, int viewHeight, long mediaDuration) {
        if (mediaDuration > 0) {
            // 当时间刚好为 stayTime 的倍数时，需要自减 1
            mediaDuration--;
        }
        // Example with stayTime 3000 and 3 slides: progress 3000 becomes 2999 and gives index 0;
        // 7000 gives 6999 / 3000 = 2; 9500 gives 3 % 3 = 0, so progress past the end wraps to the
        // first slide.
        int currentIndex = (int) (mediaDuration / stayTime) % slides.size();

        if (cachedDrawable != null && currentIndex == cacheIndex) {
            return cachedDrawable;
        }

        String path = null;
        if (slides.get(currentIndex) != null) {

            if (preview) {
                path = slides.get(currentIndex).getThumbPath();
            } else {
                path = slides.get(currentIndex).getPath();
            }
        }

        // A null path or a failed decode returns null without touching the cache.
        Bitmap bitmap = null;

        if (path != null) {
            bitmap = BitmapUtil.zoom(path, viewWidth, viewHeight, Bitmap.Config.RGB_565, null);
        }

        if (bitmap == null) {
            return null;
        }

        float xScale = 1.0f;
        float yScale = 1.0f;

        int rWidth = viewWidth;
        int rHeight = viewHeight;

        // Fit-inside scaling: the side with the tighter ratio sets the factor and the other side
        // follows it, with 0.001 as tolerance. Example: a decoded 1000x500 bitmap (ratio 2) in a
        // 1080x1920 view (ratio 0.5625) counts as wider, so both scales are 1.08 and the result is
        // 1080x540. A zero-sized bitmap keeps scale 1.
        if (bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
            float sRatio = 1.0f;
            sRatio = (rWidth * 1.0f) / (rHeight * 1.0f);


            float tBitmapRatio = (bitmap.getWidth() * 1.0f) / (bitmap.getHeight() * 1.0f);

            if ((tBitmapRatio - sRatio) > 0.001f) {
                // bitmap太宽，X按视图缩放，Y等比例缩放
                xScale = (rWidth * 1.0f) / (bitmap.getWidth() * 1.0f);
                yScale = xScale;
            } else if ((sRatio - tBitmapRatio) > 0.001f) {
                // bitmap太長，Y按视图缩放，X等比例缩放
                yScale = (rHeight * 1.0f) / (bitmap.getHeight() * 1.0f);
                xScale = yScale;
            } else {
                // 两者比例一致，按X缩放即可，等比例缩放
                xScale = (rWidth * 1.0f) / (bitmap.getWidth() * 1.0f);
                yScale = xScale;
            }

        }

        Bitmap curBitmap = BitmapUtil.zoom(bitmap, xScale, yScale);

        // Bounds match the scaled size, so the drawable draws at its natural size from the canvas
        // origin, which callers translate to centre it.
        cachedDrawable = new BitmapDrawable(BaseApplicatoin.getContext().getResources(), curBitmap);
        cachedDrawable.setBounds(0, 0, curBitmap.getWidth(), curBitmap.getHeight());
        cacheIndex = currentIndex;

        return cachedDrawable;
    }

    /**
     * Uses the same decode and fit-inside scaling as getFrameDrawable but skips the cache, so the
     * images addLayer builds one at a time never replace the preview cache.
     */
    private Drawable loadScaledDrawable(String path, int viewWidth, int viewHeight) {

        Bitmap bitmap = null;

        if (path != null) {
            bitmap = BitmapUtil.zoom(path, viewWidth, viewHeight, Bitmap.Config.RGB_565, null);
        }

        if (bitmap == null) {
            return null;
        }

        float xScale = 1.0f;
        float yScale = 1.0f;

        int rWidth = viewWidth;
        int rHeight = viewHeight;

        if (bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
            float sRatio = 1.0f;
            sRatio = (rWidth * 1.0f) / (rHeight * 1.0f);


            float tBitmapRatio = (bitmap.getWidth() * 1.0f) / (bitmap.getHeight() * 1.0f);

            if ((tBitmapRatio - sRatio) > 0.001f) {
                // bitmap太宽，X按视图缩放，Y等比例缩放
                xScale = (rWidth * 1.0f) / (bitmap.getWidth() * 1.0f);
                yScale = xScale;
            } else if ((sRatio - tBitmapRatio) > 0.001f) {
                // bitmap太長，Y按视图缩放，X等比例缩放
                yScale = (rHeight * 1.0f) / (bitmap.getHeight() * 1.0f);
                xScale = yScale;
            } else {
                // 两者比例一致，按X缩放即可，等比例缩放
                xScale = (rWidth * 1.0f) / (bitmap.getWidth() * 1.0f);
                yScale = xScale;
            }

        }

        Bitmap curBitmap = BitmapUtil.zoom(bitmap, xScale, yScale);

        BitmapDrawable drawable = new BitmapDrawable(BaseApplicatoin.getContext().getResources(), curBitmap);
        drawable.setBounds(0, 0, curBitmap.getWidth(), curBitmap.getHeight());

        return drawable;
    }


    @Override
    public int getAllTime() {
        // Total length in milliseconds; example: 4 slides at 3000 give 12000.
        return stayTime * slides.size();
    }

    public int getCacheIndex() {
        return cacheIndex;
    }

    public int getStayTime() {
        return stayTime;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public void setStayTime(int stayTime) {
        this.stayTime = stayTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor; the cache fields are not written.
        dest.writeTypedList(slides);
        dest.writeInt(stayTime);
        dest.writeByte(this.preview ? (byte) 1 : (byte) 0);
    }


    public static final Parcelable.Creator<SlideTranslationAnimationController> CREATOR = new Parcelable.Creator<SlideTranslationAnimationController>() {
        @Override
        public SlideTranslationAnimationController createFromParcel(Parcel in) {
            return new SlideTranslationAnimationController(in);
        }

        @Override
        public SlideTranslationAnimationController[] newArray(int size) {
            return new SlideTranslationAnimationController[size];
        }
    };
}
