/*
 * Shows a swipeable row of wallpaper, video and ad pages using only three page views, and renders
 * the current image into wallpaper-sized bitmaps. Slot 0 holds the previous item, slot 1 the
 * current and slot 2 the next. A drag scrolls the group, the Scroller settles it, and when a swipe
 * completes computeScroll rotates the slot arrays, rebinds the outer slots through the adapter and
 * calls layoutPages to return everything to scroll 0. Image loads report progress through view
 * tags and the OnImageSlider listener. A horizontal slider shifts the current image by
 * bitmapOffset, which the bitmap getters also read.
 */
package com.soldaren.wallpaper.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.cache.EExternalFileDir;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.kernel.Constant;
import com.soldaren.wallpaper.kernel.PicSize;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.UserWallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.video.MyVideoWnd;
import com.soldaren.wallpaper.view.DispatchRelativeLayout;

import java.io.File;

/**
 * Takes slider callbacks through IHorizontalSliderListener and touch events handed over by a
 * DispatchRelativeLayout through IEventDispatcher.
 */
public class MyImageSlider extends ViewGroup implements IHorizontalSliderListener, DispatchRelativeLayout.IEventDispatcher {
    private static final String TAG = "MyImageSlider";

    private static final int MAX_PAGE_COUNT = 8;
    private static final int DEFAULT_FLAG = 1;
    private int listId;
    private Context viewContext;
    /**
     * Supplies item data, ad pages and ad detection; setAdapter must run before any touch, layout
     * or bitmap call, because those read this field and the slot arrays it fills.
     */
    private SliderAdapter<? extends BaseData> adapter;
    private OnImageSlider listener;

    /**
     * Adapter index of the item in slot 1; only a completed swipe in computeScroll or
     * setCurrentPosition changes it.
     */
    private int currentPosition = 0;
    /**
     * Four parallel per-slot arrays: index 0 is the previous page, 1 the current and 2 the next.
     * computeScroll rotates all four together so each slot's view, ad container, scaled width and
     * base matrix stay matched.
     */
    private FrameLayout[] layouts = new FrameLayout[3];
    private ImageView[] imageViews = new ImageView[3];
    /**
     * Width of each slot's image once scaled to the screen's real height; for example a 1200×1000
     * bitmap on a 1920-pixel-high screen gives 2304. Video pages and failed loads store the screen
     * width instead.
     */
    private int[] imageWidths = new int[3];
    /**
     * Image matrix captured when a wallpaper finishes loading. Slider shifts are applied to a
     * copy, so this base matrix stays untranslated and can be restored.
     */
    private Matrix[] matrices = new Matrix[3];

    private Scroller scroller;
    /**
     * Scroll x the current settle animation ends at: plus one screen width after a swipe to the
     * next page, minus one screen width after a swipe to the previous page, and 0 otherwise.
     * computeScroll compares it with ±screen width to decide whether to rotate, and layoutPages
     * resets it to 0.
     */
    private int scrollPos = 0;
    private MyVideoWnd videoWnd;

    /**
     * Raw screen coordinates of the last ACTION_DOWN seen by onInterceptTouchEvent, used to
     * measure how far a gesture has moved.
     */
    private float downX;
    private float downY;
    /**
     * Platform touch slop in pixels; a horizontal move has to exceed this before the slider takes
     * the gesture from its children.
     */
    private float touchSlop;

    /**
     * Minimum drag offset that turns a release into a page change; set in init to one sixth of the
     * screen width, e.g. 180 on a 1080-pixel screen.
     */
    private int swipeThreshold;

    /**
     * True while the horizontal slider is pressed. onLayout skips relayout then, and a later
     * settle in computeScroll runs the deferred layoutPages.
     */
    private boolean layoutPending = false;

    private boolean touchEnabled = true;
    /**
     * True from a touch-down until its release; ACTION_MOVE and ACTION_UP are ignored unless it is
     * set, and onLayout does not relayout while it is set.
     */
    private boolean dragging = false;

    /**
     * Drives the drag. Moves shift the view by scrollOffset on top of scrollPos, and the release
     * starts a Scroller animation that either finishes a page change or springs back.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Raw x of the previous event in this drag, so each move applies only the change since the
        // last one.
        private int lastRawX;
        // Drag distance in scroll pixels. Positive values pull the next page in and negative
        // values pull the previous page in, limited to ±screen width.
        private int scrollOffset;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // When touch is disabled the listener declines every event.
            if (!touchEnabled) {
                return false;
            }

            // While a settle animation runs, every event is consumed and ignored, so a new drag
            // cannot start mid-animation.
            if (!scroller.isFinished()) {
                return true;
            }

            // The inner isFinished check always passes here, because a running scroller already
            // returned above; the down event only resets the drag state.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (scroller.isFinished()) {
                    lastRawX = (int) event.getRawX();
                    scrollOffset = 0;
                    dragging = true;
                    DDLog.d(TAG, "event ACTION_DOWN! thread id = " + Thread.currentThread().getId()
                                    + ", width = " + MyImageSlider.this.getWidth() + ", height = " + MyImageSlider.this.getHeight());
                }
                return true;
            }
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (!scroller.isFinished()) {
                    return true;
                }

                if (!dragging) {
                    return true;
                }

                dragging = false;

                DDLog.d(TAG, "event ACTION_UP! scrollx = " + scrollOffset + ", threshold = " + swipeThreshold + ", mScrollPos = " + scrollPos);
                // Release past the threshold toward the next page, allowed only if one exists.
                // Example: width 1080, threshold 180, offset 300 animates from 300 by 780 to 1080,
                // and scrollPos becomes 1080 so computeScroll rotates forward.
                if (scrollOffset > swipeThreshold && currentPosition < adapter.getListSize() - 1) {
                    DDLog.d(TAG, "scroll left to next image");
                    // The animation starts where the finger left the view, so only the remaining
                    // distance is animated, over 300 ms.
                    scroller.startScroll(scrollPos + scrollOffset, 0, ScreenUtil.getScreenWidth() - scrollOffset, 0, 300);
                    scrollPos = scrollPos + ScreenUtil.getScreenWidth();
                } else if (scrollOffset < -swipeThreshold && currentPosition > 0) {
                    DDLog.d(TAG, "scroll right to previous image");
                    scroller.startScroll(scrollPos + scrollOffset, 0, -ScreenUtil.getScreenWidth() - scrollOffset, 0, 300);
                    scrollPos = scrollPos - ScreenUtil.getScreenWidth();
                } else {
                    DDLog.d(TAG, "scroll back to current image");
                    // A strong swipe past either end does not move; it shows a toast and logs an
                    // event, then springs back below.
                    if (currentPosition == 0 && scrollOffset < -swipeThreshold) {
                        ToastUtil.showShort(MyImageSlider.this.getResources().getString(R.string.wallpaperdd_toast_first_pic));
                        UmengEvent.logImageSliderToastFirstPic();
                    } else if (currentPosition == adapter.getListSize() - 1 && scrollOffset > swipeThreshold) {
                        ToastUtil.showShort(MyImageSlider.this.getResources().getString(R.string.wallpaperdd_toast_last_pic));
                        UmengEvent.logImageSliderToastFinalPic();
                    }

                    // A tiny movement counts as a tap on the current image
                    if (scrollOffset <= 10 && scrollOffset >= -10) {
                        if (listener != null) {
                            listener.onClickCurrentImage();
                        }
                    }
                    // Spring back: animates by -scrollOffset so the view returns to scrollPos,
                    // which is 0 here.
                    scroller.startScroll(scrollPos + scrollOffset, 0, -scrollOffset, 0, 300);
                }

                // Invalidating makes the framework call computeScroll, which steps the animation
                // just started.
                invalidate();
                return true;
            }
            else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (!scroller.isFinished()) {
                    return true;
                }

                if (!dragging) {
                    return true;
                }

                DDLog.d(TAG, "event ACTION_MOVE");
                int x = (int) event.getRawX();
                // The finger's raw movement is doubled and inverted. For example, moving 100
                // pixels left raises the offset by 200 and scrolls toward the next page.
                if (x != lastRawX) {
                    scrollOffset -= (x - lastRawX) * 2;
                    // Clamp to one screen width either way so the drag never goes past the
                    // neighbouring slot.
                    if (scrollOffset > ScreenUtil.getScreenWidth()) {
                        scrollOffset = ScreenUtil.getScreenWidth();
                    } else if (scrollOffset < ScreenUtil.getScreenWidth() * -1) {
                        scrollOffset = ScreenUtil.getScreenWidth() * -1;
                    }

                    lastRawX = x;
                    // The listener gets the same absolute scroll x that was applied to the view.
                    scrollTo(scrollPos + scrollOffset, 0);
                    if (listener != null) {
                        listener.onScroll(scrollPos + scrollOffset);
                    }
                }
                return true;
            }
            else if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                DDLog.d(TAG, "event ACTION_SCROLL");
                return true;
            }

            return false;
        }
    };

    public MyImageSlider(Context context) {
        this(context, null);
    }

    public MyImageSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All three constructors end here, so init always sets up the scroller, thresholds and touch
     * listener.
     */
    public MyImageSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Data source for the slider. Subclasses supply data through AdapterData and can override the
     * ad hooks; the defaults treat no position as an ad.
     */
    public static abstract class SliderAdapter<T> {
        protected Activity mActivity;
        protected AdapterData<T> mData;
        protected int mLayoutId;

        public SliderAdapter(Activity activity, @NonNull AdapterData<T> data) {
            this(activity, data, 0);
        }

        public SliderAdapter(Activity activity, @NonNull AdapterData<T> data, int layoutId) {
            mActivity = activity;
            mData = data;
            mLayoutId = layoutId;
        }

        protected abstract void onPageSelect(ViewHolder holder, T data, int position);

        protected void onPagePreload(ViewHolder holder, T data, int position) {
        }

        /**
         * bindPage calls this for positions where isAdPos is true, passing the slot's FrameLayout,
         * which is visible at that point while the image view is hidden.
         */
        public void showAd(int position, ViewGroup group) {
        }

        /**
         * When true, bindPage shows the ad container instead of an image, and computeScroll does
         * not start video for that position.
         */
        public boolean isAdPos(int position) {
            return false;
        }

        /**
         * setAdapter calls this on the adapter it replaces.
         */
        public void destory() {
        }

        public abstract void loadImage(int position, ImageView view);

        /**
         * Reads the item at pos from the backing AdapterData.
         */
        public T getListData(int pos) {
            return mData.getListData(pos);
        }

        public int getListSize() {
            return mData.getListSize();
        }
    }

    @Override
    public void computeScroll() {
        DDLog.d(TAG, "computeScroll begin! thread id = " + Thread.currentThread().getId());
        if (scroller != null) {
            // computeScrollOffset returns false once the animation has already been reported
            // finished, so the block below runs only for frames of an active animation.
            if (scroller.computeScrollOffset()) {
                final int x = scroller.getCurrX();
                scrollTo(x, 0);
                if (listener != null) {
                    listener.onScroll(x);
                }
                // Checked in the same frame that produced the last position, so the rotation
                // happens exactly once per animation.
                if (scroller.isFinished()) {
                    DDLog.d(TAG, "scroll animation finished! mScrollPos = " + scrollPos);

                    // Settled one screen to the right: the old current page becomes the previous
                    // page and the old previous view is reused for the new next page, so the
                    // visible content stays while only one slot is rebound.
                    if (scrollPos == ScreenUtil.getScreenWidth() && currentPosition < adapter.getListSize() - 1) {
                        // The slider shift belongs to the page that has just left the centre, so
                        // the new current page starts unshifted.
                        bitmapOffset = 0;

                        // Rotate the three pages to the left
                        ImageView view0 = imageViews[0];
                        ImageView view1 = imageViews[1];
                        ImageView view2 = imageViews[2];

                        FrameLayout layout0 = layouts[0];
                        FrameLayout layout1 = layouts[1];
                        FrameLayout layout2 = layouts[2];

                        int imageWidth0 = imageWidths[0];
                        int imageWidth1 = imageWidths[1];
                        int imageWidth2 = imageWidths[2];

                        Matrix matrix0 = matrices[0];
                        Matrix matrix1 = matrices[1];
                        Matrix matrix2 = matrices[2];


                        imageViews[0] = view1;
                        imageViews[1] = view2;
                        imageViews[2] = view0;

                        layouts[0] = layout1;
                        layouts[1] = layout2;
                        layouts[2] = layout0;

                        imageWidths[0] = imageWidth1;
                        imageWidths[1] = imageWidth2;
                        imageWidths[2] = imageWidth0;

                        matrices[0] = matrix1;
                        matrices[1] = matrix2;
                        matrices[2] = matrix0;

                        // The moved-out page now sits in slot 0. Setting its stored matrix again
                        // removes any translation onSliderMove added to the copy it displayed.
                        imageViews[0].setImageMatrix(matrices[0]);

                        if (currentPosition < adapter.getListSize() - 1) {
                            ++currentPosition;
                            // At the end of the list the next slot shows only the background
                            // colour, with its ad container hidden.
                            if (currentPosition + 1 < adapter.getListSize()) {
                                bindPage(currentPosition + 1, imageViews[2], layouts[2]);
                            } else {
                                imageViews[2].setImageResource(R.color.wallpaperdd_background);
                                imageViews[2].setVisibility(VISIBLE);
                                layouts[2].setVisibility(GONE);
                            }

                            // The previous slot is rebound even though it already shows that item,
                            // which restarts its load and tag tracking.
                            if (currentPosition - 1 >= 0) {
                                bindPage(currentPosition - 1, imageViews[0], layouts[0]);
                            } else {
                                imageViews[0].setImageResource(R.color.wallpaperdd_background);
                                imageViews[0].setVisibility(VISIBLE);
                                layouts[0].setVisibility(GONE);
                            }

                            // onImageChange fires and the video window is switched only when a
                            // listener is set. Video pages load into the window and show it; any
                            // other page stops the window and hides it.
                            if (listener != null) {
                                listener.onImageChange(currentPosition);
                                if (!adapter.isAdPos(currentPosition) && adapter.getListData(currentPosition) instanceof VideoData) {
                                    videoWnd.loadVideo((VideoData) adapter.getListData(currentPosition));
                                    videoWnd.setVisibility(VISIBLE);
                                } else {
                                    videoWnd.stop();
                                    videoWnd.setVisibility(GONE);
                                }
                            }
                        }
                        // Moves the rotated children back to their standard positions and resets
                        // the scroll to 0, so the new current page appears where the animation
                        // ended.
                        layoutPages();
                    } else if (scrollPos == -ScreenUtil.getScreenWidth() && currentPosition > 0) {
                        bitmapOffset = 0;
                        // Rotate the three pages to the right
                        ImageView view0 = imageViews[0];
                        ImageView view1 = imageViews[1];
                        ImageView view2 = imageViews[2];

                        FrameLayout layout0 = layouts[0];
                        FrameLayout layout1 = layouts[1];
                        FrameLayout layout2 = layouts[2];

                        int imageWidth0 = imageWidths[0];
                        int imageWidth1 = imageWidths[1];
                        int imageWidth2 = imageWidths[2];

                        Matrix matrix0 = matrices[0];
                        Matrix matrix1 = matrices[1];
                        Matrix matrix2 = matrices[2];

                        imageViews[0] = view2;
                        imageViews[1] = view0;
                        imageViews[2] = view1;

                        layouts[0] = layout2;
                        layouts[1] = layout0;
                        layouts[2] = layout1;

                        imageWidths[0] = imageWidth2;
                        imageWidths[1] = imageWidth0;
                        imageWidths[2] = imageWidth1;

                        matrices[0] = matrix2;
                        matrices[1] = matrix0;
                        matrices[2] = matrix1;

                        // The old current page now sits in slot 2; its stored matrix is applied
                        // again to undo the slider translation.
                        imageViews[2].setImageMatrix(matrices[2]);

                        if (currentPosition >= 1) {
                            --currentPosition;
                            if (currentPosition + 1 < adapter.getListSize()) {
                                bindPage(currentPosition + 1, imageViews[2], layouts[2]);
                            } else {
                                imageViews[2].setImageResource(R.color.wallpaperdd_background);
                                imageViews[2].setVisibility(VISIBLE);
                                layouts[2].setVisibility(GONE);
                            }

                            if (currentPosition - 1 >= 0) {
                                bindPage(currentPosition - 1, imageViews[0], layouts[0]);
                            } else {
                                imageViews[0].setImageResource(R.color.wallpaperdd_background);
                                imageViews[0].setVisibility(VISIBLE);
                                layouts[0].setVisibility(GONE);
                            }

                            if (listener != null) {
                                listener.onImageChange(currentPosition);
                                if (!adapter.isAdPos(currentPosition) && adapter.getListData(currentPosition) instanceof VideoData) {
                                    videoWnd.loadVideo((VideoData) adapter.getListData(currentPosition));
                                    videoWnd.setVisibility(VISIBLE);
                                } else {
                                    videoWnd.stop();
                                    videoWnd.setVisibility(GONE);
                                }
                            }
                        }
                        layoutPages();
                    } else if (layoutPending){
                        layoutPending = false;
                        layoutPages();
                    }
                }
                // Requests another frame so computeScroll keeps stepping until the Scroller is
                // done.
                postInvalidate();
            }
        }
        DDLog.d(TAG, "computeScroll end!");
    }

    /**
     * Affects only touchListener. onInterceptTouchEvent still claims horizontal drags and passes
     * its synthetic down event to the listener, which then returns false.
     */
    public void enableTouchEvent(boolean enable) {
        touchEnabled = enable;
    }

    /**
     * Makes a width×height bitmap from the current page's bitmap. If the target is no wider than
     * the image at that height, the bitmap is scaled straight to the target size; otherwise the
     * height-scaled image is tiled sideways around a centred copy. Afterwards recycleWallpaperBmp
     * tells the caller whether it may recycle the result.
     */
    public Bitmap getOneKeySetBitmap(int width, int height) {
        // Reset on every call; it becomes false only when the returned bitmap is the one the
        // current page is displaying.
        recycleWallpaperBmp = true;

        // Requires slot 1 to hold a BitmapDrawable; any other drawable fails this cast.
        final Bitmap originalBitmap = ((BitmapDrawable) imageViews[1].getDrawable()).getBitmap();

        if (width == originalBitmap.getWidth() && height == originalBitmap.getHeight()) {
            recycleWallpaperBmp = false;
            return originalBitmap;
        }


        // Compares the target width with the width the image has when scaled to the target height.
        // Example: a 1000×2000 source at height 1920 is 960 wide, so a target width of 960 or less
        // takes this branch.
        if (width <= (originalBitmap.getWidth() * height / originalBitmap.getHeight())) {
            try {
                // createScaledBitmap can return the source itself when the size already matches,
                // which is why identity is checked before clearing the recycle flag.
                Bitmap bmp = Bitmap.createScaledBitmap(originalBitmap, width, height, true);
                if (bmp == originalBitmap) {
                    recycleWallpaperBmp = false;
                }
                return bmp;
            } catch (Exception e) {
                return null;
            }
        }

        // Reached when the target is wider than the image at the target height.
        if (originalBitmap.getHeight() * width > originalBitmap.getWidth() * height) {
            try {
                // Tile the scaled image horizontally, centered, to fill the target width
                int realWidth = originalBitmap.getWidth() * height / originalBitmap.getHeight();
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, realWidth, height, true);

                // ib is an odd count of whole copies and leftw and rightw are the partial strips
                // at the edges. Example: width 2160, realWidth 800 gives gap 680, ib 1, leftw 680,
                // rightw 680; width 3000 gives gap 1100, ib 3, leftw 300, rightw 300.
                int ib = (width / 2 - realWidth / 2) / realWidth * 2 + 1;
                int leftw = (width / 2 - realWidth / 2) % realWidth;
                int rightw = width - leftw - ib * realWidth;

                Bitmap leftBmp = null;
                if (leftw > 0) {
                    // The left strip is the right end of the scaled image, so it joins the first
                    // whole copy without a seam.
                    leftBmp = Bitmap.createBitmap(scaledBitmap, realWidth - leftw, 0, leftw, height);
                }

                Bitmap rightBmp = null;
                if (rightw > 0) {
                    // The right strip is the left start of the image, continuing after the last
                    // whole copy.
                    rightBmp = Bitmap.createBitmap(scaledBitmap, 0, 0, rightw, height);
                }

                // RGB_565 drops alpha and uses two bytes per pixel.
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bmp);
                if (leftBmp != null) {
                    canvas.drawBitmap(leftBmp, 0, 0, null);
                }

                for (int i = 0; i < ib; ++i) {
                    canvas.drawBitmap(scaledBitmap, i* realWidth + leftw, 0, null);
                }

                if (rightBmp != null) {
                    canvas.drawBitmap(rightBmp, leftw + ib * realWidth, 0, null);
                }

                // The intermediates are recycled only after all drawing is done; the returned
                // composite is not recycled.
                scaledBitmap.recycle();
                if (leftBmp != null) {
                    leftBmp.recycle();
                }

                if (rightBmp != null) {
                    rightBmp.recycle();
                }

                return bmp;

            } catch (Exception e) {
                return null;
            }
        }

        return null;
    }

    /**
     * Builds a wallpaper bitmap around the part of the current image that is on screen, taking
     * bitmapOffset into account. The scaled image is cut into the part left of the screen, the
     * visible part and the part right of it. The visible part is centred in the output, and the
     * sides are filled by repeating the pieces in image order, so the picture repeats without
     * seams.
     */
    public Bitmap getOneKeySetBitmap1(int width, int height) {
        recycleWallpaperBmp = true;

        final Bitmap originalBitmap = ((BitmapDrawable) imageViews[1].getDrawable()).getBitmap();

        // The target is rescaled to the screen's real height with the same aspect. Example:
        // 2160×3840 on a 1920-pixel screen becomes 1080×1920.
        if (height != ScreenUtil.getScreenRealHeight()) {
            width = (int) (width * ((float)ScreenUtil.getScreenRealHeight() / (float)height));
            height = ScreenUtil.getScreenRealHeight();
        }

        // Width of the source when scaled to the target height, computed with integer division.
        int realWidth = originalBitmap.getWidth() * height / originalBitmap.getHeight();
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, realWidth, height, true);

        // Split into the part left of the visible screen, the visible screen and the part right of it
        Bitmap[] screenBitmaps = new Bitmap[3];

        // A cut into three parts is needed only if the scaled image is wider than the screen;
        // otherwise the whole image counts as the visible part.
        if (realWidth > ScreenUtil.getScreenWidth()) {
            try {
                // Start of the on-screen window: centred, then moved by the slider. Example:
                // realWidth 3000 and screen width 1080 give 960; a bitmapOffset of 200 makes it
                // 1160.
                int offset = (realWidth - ScreenUtil.getScreenWidth()) / 2;
                offset += bitmapOffset;

                // The crops are screen-real-height tall, which matches the scaled bitmap after the
                // normalisation above.
                screenBitmaps[1] = Bitmap.createBitmap(scaledBitmap, offset, 0, ScreenUtil.getScreenWidth(), ScreenUtil.getScreenRealHeight());

                if (offset != 0) {
                    // A failure in any of these crops is swallowed by the catch, leaving the later
                    // slots null.
                    screenBitmaps[0] = Bitmap.createBitmap(scaledBitmap, 0, 0, offset, ScreenUtil.getScreenRealHeight());
                }

                if (ScreenUtil.getScreenWidth() + offset < realWidth) {
                    screenBitmaps[2] = Bitmap.createBitmap(scaledBitmap, offset + ScreenUtil.getScreenWidth(), 0,
                            realWidth - offset - ScreenUtil.getScreenWidth(), ScreenUtil.getScreenRealHeight());
                }
            } catch (Exception e) {}
        } else {
            screenBitmaps[1] = scaledBitmap;
        }

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmp);

        // Width of the on-screen part: screen width after a cut, or the whole scaled width.
        int firstPageWidth = screenBitmaps[1].getWidth();

        if (width > firstPageWidth) {
            // Centres the visible part; the margins on each side are equal apart from integer
            // rounding.
            canvas.drawBitmap(screenBitmaps[1], (width - firstPageWidth)/2, 0, null);

            Bitmap currentBmp = screenBitmaps[1];
            int leftw = (width - firstPageWidth) / 2;
            // Fills leftward with the previous pieces in cyclic order (left part, then right part,
            // then visible part), each drawn so it ends where the last one began. The final piece
            // is trimmed to its rightmost leftw columns so it starts exactly at x 0.
            while (leftw > 0) {
                currentBmp = previousBitmap(screenBitmaps, currentBmp);
                if (leftw < currentBmp.getWidth()) {
                    Rect source = new Rect(currentBmp.getWidth() - leftw, 0, currentBmp.getWidth(), currentBmp.getHeight());
                    Rect target = new Rect(0, 0, leftw, currentBmp.getHeight());
                    canvas.drawBitmap(currentBmp, source, target, null);
                    leftw = 0;
                } else {
                    canvas.drawBitmap(currentBmp, leftw - currentBmp.getWidth(), 0, null);
                    leftw -= currentBmp.getWidth();
                }
            }

            // Fills rightward with the pieces that follow cyclically. The last one is drawn whole
            // and the canvas clips anything past width.
            int rightw = (width - firstPageWidth) / 2 + firstPageWidth;
            currentBmp = screenBitmaps[1];
            while (rightw < width) {
                currentBmp = nextBitmap(screenBitmaps, currentBmp);
                if (rightw + currentBmp.getWidth() <= width) {
                    canvas.drawBitmap(currentBmp, rightw, 0, null);
                    rightw += currentBmp.getWidth();
                } else {
                    canvas.drawBitmap(currentBmp, rightw, 0, null);
                    rightw = width;
                }
            }

            // The visible crop is a separate bitmap only when a cut happened; otherwise it is
            // scaledBitmap, which is handled below.
            if (screenBitmaps[1] != scaledBitmap) {
                if (screenBitmaps[1] != null) {
                    screenBitmaps[1].recycle();
                    screenBitmaps[1] = null;
                }
            }

            if (screenBitmaps[0] != null) {
                screenBitmaps[0].recycle();
                screenBitmaps[0] = null;
            }

            if (screenBitmaps[2] != null) {
                screenBitmaps[2].recycle();
                screenBitmaps[2] = null;
            }

            // scaledBitmap can be the original when no resize was needed; the displayed bitmap is
            // never recycled here.
            if (scaledBitmap != originalBitmap) {
                if (scaledBitmap != null) {
                    scaledBitmap.recycle();
                }
            }

            return bmp;
        } else {
            if (screenBitmaps[0] != null) {
                screenBitmaps[0].recycle();
                screenBitmaps[0] = null;
            }

            if (screenBitmaps[2] != null) {
                screenBitmaps[2].recycle();
                screenBitmaps[2] = null;
            }

            // scaledBitmap is recycled only if it is neither the returned bitmap nor the displayed
            // original.
            if (scaledBitmap != screenBitmaps[1]) {
                if ((scaledBitmap != null)
                        && (scaledBitmap != originalBitmap)) {
                    scaledBitmap.recycle();
                }
            }

            // Returning the displayed bitmap itself means the caller must not recycle it.
            if (screenBitmaps[1] == originalBitmap) {
                recycleWallpaperBmp = false;
            }

            return screenBitmaps[1];
        }
    }

    /**
     * Same cut as getOneKeySetBitmap1, but the visible part is placed at the left edge and only
     * the right side is filled by cycling through the pieces. There is no catch around the cut
     * here, so a crop failure propagates to the caller.
     */
    public Bitmap getOneKeySetBitmap2(int width, int height) {
        recycleWallpaperBmp = true;

        final Bitmap originalBitmap = ((BitmapDrawable) imageViews[1].getDrawable()).getBitmap();

        if (height != ScreenUtil.getScreenRealHeight()) {
            width = (int) (width * ((float)ScreenUtil.getScreenRealHeight() / (float)height));
            height = ScreenUtil.getScreenRealHeight();
        }

        int realWidth = originalBitmap.getWidth() * height / originalBitmap.getHeight();
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, realWidth, height, true);

        Bitmap[] screenBitmaps = new Bitmap[3];

        if (realWidth > ScreenUtil.getScreenWidth()) {
            int offset = (realWidth - ScreenUtil.getScreenWidth()) / 2;
            offset += bitmapOffset;

            screenBitmaps[1] = Bitmap.createBitmap(scaledBitmap, offset, 0, ScreenUtil.getScreenWidth(), ScreenUtil.getScreenRealHeight());

            if (offset != 0) {
                screenBitmaps[0] = Bitmap.createBitmap(scaledBitmap, 0, 0, offset, ScreenUtil.getScreenRealHeight());
            }

            if (ScreenUtil.getScreenWidth() + offset < realWidth) {
                screenBitmaps[2] = Bitmap.createBitmap(scaledBitmap, offset + ScreenUtil.getScreenWidth(), 0,
                        realWidth - offset - ScreenUtil.getScreenWidth(), ScreenUtil.getScreenRealHeight());
            }
        } else {
            screenBitmaps[1] = scaledBitmap;
        }

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmp);

        int firstPageWidth = screenBitmaps[1].getWidth();

        if (width > firstPageWidth) {
            // Draw the visible part at the left edge and fill the rest to the right
            canvas.drawBitmap(screenBitmaps[1], 0, 0, null);

            Bitmap currentBmp = screenBitmaps[1];
            // Filling starts right after the visible part and cycles right part, left part,
            // visible part and so on, which continues the image from where the screen ends.
            int rightw = firstPageWidth;
            while (rightw < width) {
                currentBmp = nextBitmap(screenBitmaps, currentBmp);
                if (rightw + currentBmp.getWidth() <= width) {
                    canvas.drawBitmap(currentBmp, rightw, 0, null);
                    rightw += currentBmp.getWidth();
                } else {
                    canvas.drawBitmap(currentBmp, rightw, 0, null);
                    rightw = width;
                }
            }

            if (screenBitmaps[1] != scaledBitmap) {
                if (screenBitmaps[1] != null) {
                    screenBitmaps[1].recycle();
                    screenBitmaps[1] = null;
                }
            }

            if (screenBitmaps[0] != null) {
                screenBitmaps[0].recycle();
                screenBitmaps[0] = null;
            }

            if (screenBitmaps[2] != null) {
                screenBitmaps[2].recycle();
                screenBitmaps[2] = null;
            }

            if (scaledBitmap != originalBitmap) {
                if (scaledBitmap != null) {
                    scaledBitmap.recycle();
                }
            }

            return bmp;
        } else {
            if (screenBitmaps[0] != null) {
                screenBitmaps[0].recycle();
                screenBitmaps[0] = null;
            }

            if (screenBitmaps[2] != null) {
                screenBitmaps[2].recycle();
                screenBitmaps[2] = null;
            }

            if (scaledBitmap != screenBitmaps[1]) {
                if ((scaledBitmap != null)
                        && (scaledBitmap != originalBitmap)) {
                    scaledBitmap.recycle();
                }
            }

            if (screenBitmaps[1] == originalBitmap) {
                recycleWallpaperBmp = false;
            }

            return screenBitmaps[1];
        }
    }

    /**
     * Horizontal shift of the current image, in pixels of the height-scaled image, set by
     * onSliderMove and reset to 0 when the page changes. Positive values move the view toward the
     * image's right side.
     */
    private int bitmapOffset = 0;
    /**
     * Pixel size of the bitmap shown by the current page, or null if that drawable holds no
     * bitmap; like the getters it assumes a BitmapDrawable.
     */
    public PicSize getOriginalBmpSize() {
        Bitmap originalBitmap = ((BitmapDrawable) imageViews[1].getDrawable()).getBitmap();
        if (originalBitmap != null) {
            return new PicSize(originalBitmap.getWidth(), originalBitmap.getHeight());
        }

        return null;
    }

    /**
     * Output flag of the bitmap getters. When false, the returned bitmap is the one on screen and
     * must not be recycled.
     */
    public boolean recycleWallpaperBmp = true;
    /**
     * Produces a bitmap of the current page for setting as wallpaper, choosing between a scaled
     * full image, a square crop and a screenshot of the view, depending on device brand, the
     * wallpaper flag and the image width.
     */
    public Bitmap getWallpaperBmp(boolean wallpaper) {
        recycleWallpaperBmp = true;
        // Path for one device brand: the image is always scaled to its stored width at the
        // screen's real height.
        if ("samsung".equalsIgnoreCase(Build.BRAND)) {
            Bitmap bmp = ((BitmapDrawable) imageViews[1].getDrawable()).getBitmap();
            try {
                Bitmap bmpT = Bitmap.createScaledBitmap(bmp, imageWidths[1], ScreenUtil.getScreenRealHeight(), true);

                // When the scaled image is wider than both the screen width and height, a square
                // of screen height is cut around the image centre plus the slider shift.
                if (imageWidths[1] > ScreenUtil.getScreenWidth() && imageWidths[1] > ScreenUtil.getScreenRealHeight()) {
                    // Crop a square of screen height around the current slider offset
                    int wpbmW = bitmapOffset + imageWidths[1] / 2 - ScreenUtil.getScreenRealHeight() / 2;
                    // The crop start is clamped into the image. Example: width 3000, height 1920
                    // and offset 0 give 540; an offset of 600 gives 1140, which would end at 3060,
                    // so it is pulled back to 1080.
                    if (wpbmW < 0) {
                        wpbmW = 0;
                    }
                    if ((ScreenUtil.getScreenRealHeight() + wpbmW) > imageWidths[1]) {
                        wpbmW = imageWidths[1] - ScreenUtil.getScreenRealHeight();
                    }
                    Bitmap squareBmp = Bitmap.createBitmap(bmpT, wpbmW, 0, ScreenUtil.getScreenRealHeight(), ScreenUtil.getScreenRealHeight());
                    // The scaled copy is recycled once the square has been cut, unless it is the
                    // displayed bitmap itself.
                    if (bmpT != bmp) {
                        bmpT.recycle();
                    }
                    return squareBmp;
                }

                if (bmp == bmpT) {
                    recycleWallpaperBmp = false;
                }
                return bmpT;
            } catch (Exception e) {
                return null;
            }
        } else {
            // On other devices, a wallpaper wider than the screen is returned at full
            // height-scaled width rather than cropped.
            if (wallpaper) {
                if (imageWidths[1] > ScreenUtil.getScreenWidth()) {
                    Bitmap btmSrc = ((BitmapDrawable) imageViews[1].getDrawable()).getBitmap();
                    if (btmSrc == null) {
                        return null;
                    }

                    try {
                        Bitmap btm = Bitmap.createScaledBitmap(btmSrc, imageWidths[1], ScreenUtil.getScreenRealHeight(), true);
                        if (btm == btmSrc) {
                            recycleWallpaperBmp = false;
                        }
                        return btm;
                    } catch (Exception e){
                        return null;
                    }
                }
            }

            try {
                // Otherwise the current view is drawn into a screen-sized bitmap, which captures
                // exactly what is shown, including the crop and any slider translation.
                Bitmap bitmap = Bitmap.createBitmap(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenRealHeight(), Bitmap.Config.RGB_565);
                imageViews[1].draw(new Canvas(bitmap));
                return bitmap;
            } catch (Exception e) {
                return null;
            }
        }
    }



    /**
     * Passes the host's destroy on to the video window, if setAdapter has created one.
     */
    public void onDestroy() {
        if (videoWnd != null) {
            videoWnd.onDestroy();
        }
    }

    @Override
    public boolean onDispatch(MotionEvent ev) {
        return dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Masking removes pointer-index bits so multi-touch variants compare as plain actions.
        int action = ev.getAction() & (MotionEvent.ACTION_MASK);
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getRawX();
            downY = ev.getRawY();
        } else if (action == MotionEvent.ACTION_MOVE) {
            float deltaX = ev.getRawX() - downX;
            float deltaY = ev.getRawY() - downY;
            // Only a move that is mostly horizontal and beyond touch slop is intercepted; vertical
            // moves stay with the children.
            if (Math.abs(deltaX) > Math.abs(deltaY)) {
                if (Math.abs(deltaX) > touchSlop) {
                    // Horizontal drag: take over the gesture, replaying the down event to our touch listener
                    MotionEvent downM = MotionEvent.obtain(ev);
                    // After interception, this view receives only later events, so a copy of the
                    // move is turned into a down event and handed to touchListener to start its
                    // drag state.
                    downM.setAction(MotionEvent.ACTION_DOWN);
                    downM.setLocation(downX, downY);
                    if (null != touchListener) {
                        touchListener.onTouch(this, downM);
                    }
                    // Objects from MotionEvent.obtain come from a pool and are returned once used.
                    downM.recycle();
                    return true;
                }
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!layoutPending) {
            if (!scroller.isFinished()) {
                return;
            }
            if (dragging) {
                return;
            }

            layoutPages();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        final int contentWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        final int contentHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        measureChildren(contentWidth, contentHeight);
    }

    @Override
    public void onSliderMove(int value, int width, int height) {
        // Half the overflow, as a negative bound. Example: imageWidths[1] 3000 and screen 1080
        // give -960. An image narrower than the screen gives 0, so the shift is held at 0.
        int maxOffsetLeft = Math.min(0, -(imageWidths[1] - ScreenUtil.getScreenWidth()) / 2);
        // Linear in value over the range height - width. With the example above, value 0 gives
        // -960 and value equal to height - width gives +960.
        bitmapOffset = (int) ((float) (imageWidths[1] - ScreenUtil.getScreenWidth()) * value / (height - width)) + maxOffsetLeft;

        // Clamped to the symmetric range [maxOffsetLeft, -maxOffsetLeft].
        if (bitmapOffset < maxOffsetLeft) {
            bitmapOffset = maxOffsetLeft;
        } else if (bitmapOffset > -maxOffsetLeft) {
            bitmapOffset = -maxOffsetLeft;
        }

        // Working on a copy keeps matrices[1] untranslated, so computeScroll can restore it after
        // a page change.
        Matrix tmpMatrix = new Matrix();
        tmpMatrix.set(matrices[1]);
        tmpMatrix.postTranslate(-bitmapOffset, 0);

        imageViews[1].setImageMatrix(tmpMatrix);
    }

    @Override
    public void onSliderPushDown() {
        layoutPending = true;
    }

    @Override
    public void onSliderPushUp() {
        layoutPending = false;
    }

    public void onResume() {

    }

    /**
     * No effect until setAdapter has created the video window.
     */
    public void playVideo() {
        if (videoWnd != null) {
            videoWnd.play();
        }
    }

    /**
     * Destroys any previous adapter, adds three ad containers and three image views, puts the
     * video window on top and binds currentPosition - 1 to currentPosition + 1. currentPosition
     * and the list id must be set beforehand, because they are read here. A listener set later
     * misses the status reports from this first bind.
     */
    public void setAdapter(@NonNull SliderAdapter<? extends BaseData> adapter) {
        if (this.adapter != null) {
            this.adapter.destory();
        }

        this.adapter = adapter;
        for (int i = 0; i < imageViews.length; ++i) {
            layouts[i] = new FrameLayout(viewContext);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layouts[i].setLayoutParams(params);

            // Children are added as container then image for each slot, so within a slot the image
            // view draws above its ad container.
            this.addView(layouts[i]);

            imageViews[i] = new ImageView(viewContext);
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageViews[i].setLayoutParams(params);
            imageViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.addView(imageViews[i]);

            matrices[i] = new Matrix();
        }

        // Added last so it draws above every page; only the current video page positions it on
        // screen.
        videoWnd = new MyVideoWnd(viewContext);
        videoWnd.setListid(listId);
        videoWnd.setOnVideoPlayListener(new VideoPlayListener());
        videoWnd.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.addView(videoWnd);

        // Positions outside the list are skipped by bindPage, so at index 0 slot 0 keeps an empty
        // image view.
        for (int i = 0; i < imageViews.length; ++i) {
            bindPage(currentPosition + i - 1, imageViews[i], layouts[i]);
        }
    }

    /**
     * Only sets the index and does not rebind, so it affects the display only when called before
     * setAdapter.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * Read only when setAdapter creates the video window.
     */
    public void setListId(int listId) {
        this.listId = listId;
    }

    public void setListener(OnImageSlider listener) {
        this.listener = listener;
    }

    /**
     * Puts slot i at x from screen width × (i − 1) to screen width × i, resets the scroll to 0 and
     * reports the loading state of the current page. It runs after each settle and on allowed
     * layouts.
     */
    private void layoutPages() {
        if (adapter == null) {
            return;
        }


        for (int i = 0; i < imageViews.length; ++i) {
            // Example with width 1080: slot 0 spans -1080..0, slot 1 spans 0..1080 and slot 2
            // spans 1080..2160, so scroll x 0 shows the current page.
            layouts[i].layout(ScreenUtil.getScreenWidth() * (i - 1), 0, ScreenUtil.getScreenWidth() * i, ScreenUtil.getScreenRealHeight());
            imageViews[i].layout(ScreenUtil.getScreenWidth() * (i - 1), 0, ScreenUtil.getScreenWidth() * i, ScreenUtil.getScreenRealHeight());
        }

        // The video window is positioned over slot 1 only for video items; otherwise it keeps its
        // last bounds.
        if (adapter.getListData(currentPosition) instanceof VideoData) {
            int w = ScreenUtil.getScreenWidth();
            int h = ScreenUtil.getScreenRealHeight();
            videoWnd.layout(0, 0, w, h);
        }
        // The view returns to 0 and the next line sets scrollPos to 0, so both describe the same
        // resting position.
        scrollTo(0, 0);

        if (listener != null) {
            listener.onScrollFinish();
        }

        // The tag holds the load state that ImageLoadingCallback or bindPage last wrote. The
        // comparisons use identity, which matches because each state is set from a string literal
        // with the same text.
        String currentViewState = (String)imageViews[1].getTag();

        if ((currentPosition >= 0) && (currentPosition < adapter.getListSize()) && (adapter.getListData(currentPosition) != null)) {
            if (currentViewState == "loading") {
                if (listener != null) {
                    listener.setLoadingStatus(adapter.getListData(currentPosition).getDataid(), Constant.WALLPAPER_LOAD_STATUS.LOADING);
                }
            }
            else if (currentViewState == "failed") {
                if (listener != null) {
                    listener.setLoadingStatus(adapter.getListData(currentPosition).getDataid(), Constant.WALLPAPER_LOAD_STATUS.LOAD_FAILED);
                }
            }
            else if (currentViewState == "finished") {
                if (listener != null) {
                    listener.setLoadingStatus(adapter.getListData(currentPosition).getDataid(), Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED);
                }
            } else {
                // No tag or an unknown tag is reported as loading.
                if (listener != null) {
                    listener.setLoadingStatus(adapter.getListData(currentPosition).getDataid(), Constant.WALLPAPER_LOAD_STATUS.LOADING);
                }
            }
        }

        scrollPos = 0;
    }

    /**
     * Runs from the constructor, before any adapter exists. The threshold and scroller are fixed
     * here at the screen width of that moment.
     */
    private void init(Context context) {
        viewContext = context;

        swipeThreshold = ScreenUtil.getScreenWidth() / 6;

        scroller = new Scroller(viewContext, new AccelerateDecelerateInterpolator());
        final ViewConfiguration configuration = ViewConfiguration.get(viewContext);
        touchSlop = configuration.getScaledTouchSlop();
        setOnTouchListener(touchListener);
    }

    /**
     * When the current item is a video, clears the thumbnail from slot 1. It does nothing without
     * an adapter or when currentPosition is past the list end.
     */
    private void clearVideoPreview() {
        if (adapter == null) {
            return;
        }

        if (adapter.getListSize() <= currentPosition) {
            return;
        }

        if ((adapter.getListData(currentPosition) instanceof VideoData)) {
            if (imageViews[1] == null) {
                return;
            }
            imageViews[1].setImageDrawable(null);
        }
    }

    /**
     * Fills one slot for an adapter position: out-of-range positions are ignored, ad positions
     * show the ad container, and other items show a cached thumbnail at once and then start the
     * full load. The full image comes through ImageLoadingCallback for wallpapers or straight from
     * the thumbnail URL for videos.
     */
    private void bindPage(int position, ImageView imageView, ViewGroup layoutView) {
        DDLog.d(TAG, "position = " + position);
        // The view is left untouched for positions outside the list, so callers handle list edges
        // themselves.
        if ((position < 0) || (position >= adapter.getListSize())) {
            return;
        }

        // For an ad, the image is hidden and the adapter fills the container; no load state tag is
        // set.
        if (adapter.isAdPos(position)) {
            imageView.setVisibility(GONE);
            layoutView.setVisibility(VISIBLE);
            adapter.showAd(position, layoutView);
            return;
        }

        // Items that are neither wallpaper nor video still get these visibility changes, but keep
        // their old image.
        imageView.setVisibility(VISIBLE);
        layoutView.setVisibility(GONE);

        Drawable thumb = null;
        BaseData data = adapter.getListData(position);
        boolean wallpaper = data instanceof WallpaperData;
        String previewUrl;
        if (wallpaper) {
            previewUrl = ((WallpaperData) data).thumblink;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if (data instanceof VideoData) {
            previewUrl = ((VideoData) data).thumb_url;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            return;
        }

        // Thumbnail source order: the image loader cache, then the URL used as a local file path,
        // then the app's loading drawable.
        File previewImage = ImageLoaderUtil.findInCache(previewUrl);
        if (previewImage != null) {
            DDLog.d(TAG, "cache thumb path: " + previewImage.getAbsolutePath());
        }

        if (previewImage == null) {
            if (FileUtil.fileExists(previewUrl)) {
                previewImage = new File(previewUrl);
            }
        }

        if (previewImage != null) {
            thumb = Drawable.createFromPath(previewImage.getAbsolutePath());
        }

        if (thumb == null) {
            thumb = App.mLoadingDrawable;
        }
        imageView.setImageDrawable(thumb);

        String imageUrl = null;
        if (wallpaper) {
            WallpaperData wallpaper1 = (WallpaperData) data;
            imageUrl = wallpaper1.url;
            // A negative data id marks an item whose local file, if it still exists, is loaded
            // through a file URI instead of the remote URL.
            if (data.getDataid() < 0) {
                final String localPath = wallpaper1.localPath;
                if (FileUtil.fileExists(localPath)) {
                    imageUrl = "file://" + localPath;
                }
            }

            // The callback holds the data item, so results can be tied to the right id even if the
            // view has moved to another slot by the time the load ends.
            ImageLoadingCallback callback = new ImageLoadingCallback(data);
            ImageLoaderUtil.displayImage(imageUrl, imageView, callback);
        } else if (data instanceof VideoData) {
            VideoData videoData = (VideoData) data;
            ImageLoaderUtil.displayImage(videoData.thumb_url, imageView);
            imageView.setTag("finished");
            if (imageView == imageViews[1]) {
                if (listener != null) {
                    listener.setLoadingStatus(data.getDataid(), Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED);
                }
            }

            if (imageView == imageViews[0]) {
                imageWidths[0] = ScreenUtil.getScreenWidth();
            } else if (imageView == imageViews[1]) {
                imageWidths[1] = ScreenUtil.getScreenWidth();
            } else if (imageView == imageViews[2]) {
                imageWidths[2] = ScreenUtil.getScreenWidth();
            }

            if (imageView == imageViews[1]) {
                videoWnd.loadVideo(videoData);
            }
        }
    }

    /**
     * Returns the next non-null entry after cur, wrapping from the last index to 0. If cur is
     * absent the search starts after index 0, and at least one entry must be non-null or the loop
     * does not end.
     */
    private Bitmap nextBitmap(Bitmap[] bmps, Bitmap cur) {
        int len = bmps.length;
        int pos = 0;
        for (int i = 0; i < len; ++i) {
            if (cur == bmps[i]) {
                pos = i;
                break;
            }
        }

        pos = (pos + 1)%len;
        while (bmps[pos] == null) {
            ++pos;
            pos %= len;
        }

        return bmps[pos];
    }

    /**
     * Returns the previous non-null entry before cur, wrapping from index 0 to the last. Example
     * with slot 0 null: before 1 comes 2, then 1.
     */
    private Bitmap previousBitmap(Bitmap[] bmps, Bitmap cur) {
        int len = bmps.length;

        int pos = 0;
        for (int i = 0; i < len; ++i) {
            if (cur == bmps[i]) {
                pos = i;
                break;
            }
        }

        pos = pos - 1;
        if (pos < 0) {
            pos = len - 1;
        }

        while (bmps[pos] == null) {
            --pos;
            if (pos < 0) {
                pos = len - 1;
            }
        }

        return bmps[pos];
    }

    private void showBitmap(Bitmap recycle, Bitmap newBitmap) {
        if (recycle != null) {
            recycle.recycle();
        }

        if (newBitmap == null) {
            return;
        }

        if (imageViews[1] != null) {
            imageViews[1].setImageBitmap(newBitmap);
        }
    }

    /**
     * Tracks one image load. It writes the load state into the view tag, reports state for the
     * current slot, keeps a local copy of user-list images and records the scaled width and base
     * matrix of the loaded image.
     */
    private class ImageLoadingCallback extends SimpleImageLoadingListener {
        private BaseData data;
        /**
         * Used as the target view when the image loader passes a null view.
         */
        private View fallbackView;

        public ImageLoadingCallback(BaseData data) {
            super();
            this.data = data;
        }

        public ImageLoadingCallback(BaseData data, View view) {
            super();
            this.data = data;
            fallbackView = view;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if (view == null) {
                view = fallbackView;
                if (view == null) {
                    return;
                }
            }
            // Loading status goes to the listener only when the view is in slot 1 at this moment.
            view.setTag("loading");
            if (view == imageViews[1]) {
                if (listener != null) {
                    listener.setLoadingStatus(data.getDataid(), Constant.WALLPAPER_LOAD_STATUS.LOADING);
                }
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (view == null) {
                view = fallbackView;
                if (view == null) {
                    return;
                }
            }

            // For a video item the loaded bitmap is marked finished and then removed from
            // whichever slot holds the view.
            if (data instanceof VideoData) {
                view.setTag("finished");
                if (view == imageViews[1]) {
                    if (listener != null) {
                        listener.setLoadingStatus(data.getDataid(), Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED);
                    }
                }

                if (view == imageViews[0]) {
                    imageViews[0].setImageBitmap(null);
                } else if (view == imageViews[1]) {
                    imageViews[1].setImageBitmap(null);
                } else if (view == imageViews[2]) {
                    imageViews[2].setImageBitmap(null);
                }
                return;
            }

            // Every other item is treated as a wallpaper; data of any other type would fail this
            // cast.
            WallpaperData wallpaperData = (WallpaperData) data;

            DDLog.d(TAG, "onLoadingComplete thread id = " + Thread.currentThread().getId());
            DDLog.d(TAG, "onLoadingComplete image width = " + loadedImage.getWidth() + ", height = " + loadedImage.getHeight());

            File localFile = null;
            if ((wallpaperData.localPath != null) && (wallpaperData.localPath.length() > 0)) {
                localFile = new File(wallpaperData.localPath);
            }

            // Keep a local copy of images that belong to the user's own list
            UserWallpaperList userlist = (UserWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
            // Runs only for items in the user image list whose local file is missing or was never
            // set. The copy comes from the loader cache, or from the URL used as a file path.
            if ((localFile == null || !localFile.exists()) && userlist.isInList(wallpaperData.getDataid())) {
                File cacheFile = ImageLoaderUtil.findInCache(wallpaperData.url);
                if ((cacheFile == null) && FileUtil.fileExists(wallpaperData.url)) {
                    cacheFile = new File(wallpaperData.url);
                }

                if ((cacheFile != null) && cacheFile.exists()) {
                    // Saved as the data id plus ".jpg" in the user image directory; the list is
                    // updated only if the copy succeeds.
                    String userImagePath = DirManager.getInstance().getExternalFileDir(EExternalFileDir.USER_IMAGE) + wallpaperData.getDataid() + ".jpg";
                    File saveToFile = new File(userImagePath);
                    if (FileUtil.fileCopy(cacheFile, saveToFile)) {
                        userlist.updateLocalPath(wallpaperData.getDataid(), userImagePath);
                    }
                }
            }

            view.setTag("finished");
            if (view == imageViews[1]) {
                if (listener != null) {
                    listener.setLoadingStatus(wallpaperData.getDataid(), Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED);
                }
            }

            // The slot is found from the view's position in the arrays at completion time, so a
            // view that has been rotated since the load began updates its current slot.
            if (view == imageViews[0]) {
                DDLog.d(TAG, "view 0. loadedImage width = " + loadedImage.getWidth() + ", loadedImage height = " + loadedImage.getHeight());
                // Width at screen height, e.g. a 1200×1000 bitmap on a 1920-pixel screen gives
                // 2304; onSliderMove and the bitmap getters depend on this value.
                imageWidths[0] = loadedImage.getWidth() * ScreenUtil.getScreenRealHeight() / loadedImage.getHeight();
                // Switching to MATRIX keeps the current center-crop matrix as the base for slider
                // translations.
                imageViews[0].setScaleType(ImageView.ScaleType.MATRIX);
                matrices[0].set(((ImageView) view).getImageMatrix());
                imageViews[0].setImageMatrix(matrices[0]);
            } else if (view == imageViews[1]) {
                DDLog.d(TAG, "view 1. loadedImage width = " + loadedImage.getWidth() + ", loadedImage height = " + loadedImage.getHeight());
                imageWidths[1] = loadedImage.getWidth() * ScreenUtil.getScreenRealHeight() / loadedImage.getHeight();
                imageViews[1].setScaleType(ImageView.ScaleType.MATRIX);
                matrices[1].set(((ImageView) view).getImageMatrix());
                imageViews[1].setImageMatrix(matrices[1]);
            } else if (view ==imageViews[2]) {
                DDLog.d(TAG, "view 2. loadedImage width = " + loadedImage.getWidth() + ", loadedImage height = " + loadedImage.getHeight());
                imageWidths[2] = loadedImage.getWidth() * ScreenUtil.getScreenRealHeight() / loadedImage.getHeight();
                imageViews[2].setScaleType(ImageView.ScaleType.MATRIX);
                matrices[2].set(((ImageView) view).getImageMatrix());
                imageViews[2].setImageMatrix(matrices[2]);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (view == null) {
                view = fallbackView;
                if (view == null) {
                    return;
                }
            }
            DDLog.d(TAG, "onLoadingFailed: default url failed!");

            // Retry the same path on the backup host
            if ((imageUri != null) && imageUri.startsWith("http://")) {
                // The backup host comes from remote config, with a built-in default when the key
                // is missing.
                String base_url = StatisticsHelper.getConfigParams(viewContext, "second_base_url");
                if (null == base_url) {
                    base_url = "http://cdn.wallpaper.example";
                }
                Uri uri = null;

                try {
                    uri = Uri.parse(imageUri);
                } catch (Exception  e){

                }

                if (uri != null){
                    // Only the path is carried over; the query and fragment of the failed URI are
                    // dropped.
                    String backupUrl = base_url + uri.getPath();
                    DDLog.d(TAG, "onLoadingFailed: begin to get backup url: " + backupUrl);
                    ImageLoaderUtil.displayImage(backupUrl, (ImageView) view, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // A successful retry goes through the same completion handling as a
                            // first-time load.
                            ImageLoadingCallback.this.onLoadingComplete(imageUri, view, loadedImage);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            view.setTag("failed");
                            if (view == imageViews[1]) {
                                if (listener != null) {
                                    listener.setLoadingStatus(data.getDataid(), Constant.WALLPAPER_LOAD_STATUS.LOAD_FAILED);
                                }
                            }

                            if (view == imageViews[0]) {
                                imageWidths[0] = ScreenUtil.getScreenWidth();
                            } else if (view == imageViews[1]) {
                                imageWidths[1] = ScreenUtil.getScreenWidth();
                            } else if (view == imageViews[2]) {
                                imageWidths[2] = ScreenUtil.getScreenWidth();
                            }
                        }
                    });
                    // While the retry runs, the view keeps its current tag.
                    return;
                }
            }

            // Non-http URIs, and URIs that cannot be parsed, fail directly without a retry.
            view.setTag("failed");
            if (view == imageViews[1]) {
                if (listener != null) {
                    listener.setLoadingStatus(data.getDataid(), Constant.WALLPAPER_LOAD_STATUS.LOAD_FAILED);
                }
            }

            if (view == imageViews[0]) {
                imageWidths[0] = ScreenUtil.getScreenWidth();
            } else if (view == imageViews[1]) {
                imageWidths[1] = ScreenUtil.getScreenWidth();
            } else if (view == imageViews[2]) {
                imageWidths[2] = ScreenUtil.getScreenWidth();
            }
        }



        private void applyBitmap(Bitmap recycle, View imageView, Bitmap srcBitmap) {
            if (recycle != null) {
                recycle.recycle();
            }

            if (srcBitmap == null) {
                return;
            }

            if (imageView == imageViews[0]) {
                imageViews[0].setImageBitmap(srcBitmap);
            } else if (imageView == imageViews[1]) {
                imageViews[1].setImageBitmap(srcBitmap);
            } else if (imageView == imageViews[2]) {
                imageViews[2].setImageBitmap(srcBitmap);
            }
        }
    }

    /**
     * Passes video window events on to the slider's listener. Playback is allowed when no listener
     * is set.
     */
    private class VideoPlayListener implements MyVideoWnd.OnVideoPlayListener {

        @Override
        public boolean canPlay() {
            if (listener != null) {
                return listener.canPlay();
            }

            return true;
        }

        @Override
        public void onPrepared() {
            if (listener != null) {
                listener.onPrepared();
            }
        }

        @Override
        public void onVideoPlay() {
            if (listener != null) {
                listener.onVideoPlay();
            }

            // Playback removes the thumbnail from the current page after the listener is told.
            clearVideoPreview();
        }
    }

    /**
     * Callbacks from the slider to its host. onImageChange gets the new adapter position, onScroll
     * the absolute scroll x, and setLoadingStatus the data id with its load state.
     */
    public interface OnImageSlider {
        void onImageChange(int section);
        void onScroll(int offset);
        void onClickCurrentImage();
        void onScrollFinish();
        void setLoadingStatus(int picid, Constant.WALLPAPER_LOAD_STATUS status);
        boolean canPlay();
        void onPrepared();
        void onVideoPlay();
    }
}
