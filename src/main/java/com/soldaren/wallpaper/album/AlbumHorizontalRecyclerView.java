/*
 * Horizontal RecyclerView for a row's preview strip inside a scrolling parent. It blocks parent
 * interception by default and hands the touch stream back when a gesture turns out mainly vertical
 * or when enableEndPointParentIntercept is set. horizontalScroll records whether the current
 * gesture moved mainly sideways; AlbumAdapter's scroll listener reads it for edge toasts and
 * toggles the intercept flag.
 */
package com.soldaren.wallpaper.album;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.soldaren.common.log.DDLog;

public class AlbumHorizontalRecyclerView extends RecyclerView {
    private static final String TAG = "AlbumHorizontalRecyclerView";
    private float downX;
    private float downY;
    private boolean horizontalScroll = false;
    /**
     * Minimum movement in pixels before a gesture is classified, read once from the context at
     * construction.
     */
    private int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private boolean enableEndPointParentIntercept = false;

    public AlbumHorizontalRecyclerView(Context context) {
        super(context);
    }

    public boolean isEnableEndPointParentIntercept() {
        return enableEndPointParentIntercept;
    }

    public boolean isHorizontalScroll(){
        return horizontalScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        DDLog.d(TAG,"enableEndPointParentIntercept = "+enableEndPointParentIntercept);
        // Requested first on every event, so the parent can intercept only when a later branch of
        // the same call allows it.
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                horizontalScroll = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // Moves within the slop leave the gesture unclassified. Example with slop 8: dx 30
                // and dy 10 counts as horizontal, while dx 5 and dy 20 hands the gesture to the
                // parent.
                if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                    break;
                }
                DDLog.d(TAG,"dx = "+dx+",dy = "+dy);
                if (Math.abs(dx)>=Math.abs(dy)){
                    horizontalScroll = true;
                }
                if (enableEndPointParentIntercept||Math.abs(dx)<Math.abs(dy)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            // Up, cancel and any other action end the gesture: the flag resets and the parent may
            // intercept again.
            default:
                horizontalScroll = false;
                getParent().requestDisallowInterceptTouchEvent(false);
        }
        return super.onInterceptTouchEvent(event);
    }

    public void setEnableEndPointParentIntercept(boolean enableEndPointParentIntercept) {
        this.enableEndPointParentIntercept = enableEndPointParentIntercept;
    }

    public AlbumHorizontalRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumHorizontalRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
