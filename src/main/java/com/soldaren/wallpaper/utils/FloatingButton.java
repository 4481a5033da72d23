/*
 * Makes a RelativeLayout draggable within its parent. onInterceptTouchEvent records the parent
 * size and the down point, and takes the gesture from its children once a move is both late and
 * far enough. onTouchEvent then moves the view with layout(), clamped to the parent bounds, and
 * caches the four edges. On up it turns those edges into RelativeLayout margins anchored to the
 * parent's right side and to its bottom or top, so the dropped position survives the next layout
 * pass.
 */
package com.soldaren.wallpaper.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.ScreenUtil;

public class FloatingButton extends RelativeLayout {

    private static final String TAG = "FloatingButton";
    /**
     * Selects whether the kept position is measured from the parent's bottom (the default) or its
     * top.
     */
    private ALIGN_DIRECTION alignDirection = ALIGN_DIRECTION.ALIGN_BOTTOM;
    private int left;
    private int right;
    private int top;
    private int bottom;
    private int parentHeight;
    private int parentWidth;
    private int touchDownX;
    private int touchDownY;

    private long downTime = 0;
    private long moveTime = 0;
    private boolean dragging = false;

    /**
     * Set once a move passes 10 px and only cleared on the next down here, so later small moves
     * still follow the finger and the gesture stays consumed.
     */
    private boolean moved;

    public void setAlignDirection(ALIGN_DIRECTION alignDirection) {
        this.alignDirection = alignDirection;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Clears the disallow flag so this layout's own onInterceptTouchEvent runs for the event,
        // then sets it after dispatch so ancestors do not take over the following events of the
        // gesture.
        requestDisallowInterceptTouchEvent(false);
        boolean rt = super.dispatchTouchEvent(ev);
        requestDisallowInterceptTouchEvent(true);
        return rt;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        DDLog.d(TAG, "onInterceptTouchEvent");
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The parent size taken at each down becomes the clamp bounds for the drag; the
                // screen size is the fallback when the parent is not a ViewGroup.
                ViewParent vp = this.getParent();
                if (vp instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup)vp;
                    parentWidth = vg.getWidth();
                    parentHeight = vg.getHeight();
                } else {
                    parentHeight = ScreenUtil.getScreenHeight();
                    parentWidth = ScreenUtil.getScreenWidth();
                }

                touchDownX = (int) event.getRawX();
                touchDownY = (int) event.getRawY();
                downTime = System.currentTimeMillis();
                dragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                moveTime = System.currentTimeMillis();
                // Dragging needs both time and distance. A move later than 200 ms after down that
                // has gone at least 10 px is intercepted and never reaches the children.
                if(moveTime - downTime > 200
                        && (Math.abs((int) event.getRawX() - touchDownX) >= 10
                        || Math.abs((int) event.getRawY() - touchDownY) >= 10)) {
                    dragging = true;
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                break;
        }

        // Once dragging is set it stays true until the next down, so every later event of the
        // gesture is intercepted and children only get a cancel.
        return dragging || super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // These cached edges feed the margins built on ACTION_UP.
        top = t;
        left = l;
        right = r;
        bottom = b;
    }

    public FloatingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FloatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingButton(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        DDLog.d(TAG, "onTouchEvent");
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                DDLog.d(TAG, "action_down");
                // Down reaches here only when no child consumed it; if the gesture was taken in
                // onInterceptTouchEvent, the down point recorded there is used instead.
                touchDownX = (int) event.getRawX();
                touchDownY = (int) event.getRawY();
                moved = false;
                break;

            case MotionEvent.ACTION_UP:
                DDLog.d(TAG, "action_up");
                // Example: parent width 1080 and right edge 1000 give rightMargin 80; with bottom
                // alignment, parent height 1920 and bottom 1800 give bottomMargin 120.
                RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams(
                                LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                if (alignDirection == ALIGN_DIRECTION.ALIGN_BOTTOM) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
                layoutParams.rightMargin = parentWidth - right;
                if (alignDirection == ALIGN_DIRECTION.ALIGN_BOTTOM) {
                    layoutParams.bottomMargin = parentHeight - bottom;
                } else {
                    layoutParams.topMargin = top;
                }
                this.setLayoutParams(layoutParams);
                break;

            case MotionEvent.ACTION_MOVE:
                DDLog.d(TAG, "action_move");
                int downDistX = (int) event.getRawX() - touchDownX;
                int downDistY = (int) event.getRawY() - touchDownY;

                // The 10 px threshold lets a tap pass through as a click, while a real drag moves
                // the view.
                if (moved || Math.abs(downDistX) >= 10 || Math.abs(downDistY) >= 10) {
                    moved = true;
                    // 已经移动开了
                    int l = this.getLeft() + downDistX;
                    int t = this.getTop() + downDistY;
                    int r = this.getRight() + downDistX;
                    int b = this.getBottom() + downDistY;
                    // Each clamp keeps the size: width 150 with a right edge of 1100 in a 1080
                    // parent becomes r = 1080, l = 930.
                    if (l < 0) {
                        l = 0;
                        r = l + this.getWidth();
                    }
                    if (r > parentWidth) {
                        r = parentWidth;
                        l = r - this.getWidth();
                    }
                    if (t < 0) {
                        t = 0;
                        b = t + getHeight();
                    }
                    if (b > parentHeight) {
                        b = parentHeight;
                        t = b - getHeight();
                    }
                    this.layout(l, t, r, b);
                    left = l;
                    top = t;
                    right = r;
                    bottom = b;

                    // Moving the reference point makes each move incremental, so downDistX/Y are
                    // the change since the previous move, added to the current edges.
                    touchDownX = (int) event.getRawX();
                    touchDownY = (int) event.getRawY();
                }
                break;
        }
        invalidate();
        // After a move the superclass handler is skipped, so a drag is not also handled as a
        // click.
        return moved || super.onTouchEvent(event);
    }

    public enum ALIGN_DIRECTION {
        ALIGN_TOP, ALIGN_BOTTOM
    }
}
