/*
 * Lets another view forward touch events into this frame: onDispatch shifts the event from the
 * parent's coordinates into this view's by subtracting its x and y, then dispatches it as usual.
 * For example, a touch at x=250 on a frame placed at x=100 arrives at x=150. The event object is
 * changed in place.
 */
package com.soldaren.wallpaper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class LoadingAdFrameLayout extends FrameLayout implements DispatchRelativeLayout.IEventDispatcher {

    public LoadingAdFrameLayout(Context context) {
        super(context);
    }

    public LoadingAdFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingAdFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean onDispatch(MotionEvent ev) {
        ev.setLocation(ev.getX() - getX(), ev.getY() - getY());
        return dispatchTouchEvent(ev);
    }
}
