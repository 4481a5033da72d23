/*
 * A ViewPager that, when a finger lifts, switches to whichever child page lies under the touch
 * point, so tapping a partly visible neighbouring page selects it. The hit test compares raw
 * screen coordinates against each child's on-screen position. setSpeedScroller uses reflection to
 * swap ViewPager's private scroller for a SpeedScroller with an AccelerateInterpolator and a given
 * duration.
 */
package com.belrolia.mengliao.im.ui.widgit.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import java.lang.reflect.Field;

public class ClipViewPager extends ViewPager {

    public ClipViewPager(Context context) {
        super(context);
    }

    public ClipViewPager(Context context, AttributeSet as) {
        super(context, as);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_UP is checked, so the switch happens once per tap, and the event is still
        // passed to ViewPager afterwards for normal handling.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            View view = viewOfClickOnScreen(event);
            if (view != null) {
                int position = indexOfChild(view);
                if (getCurrentItem() != position) {
                    setCurrentItem(indexOfChild(view));
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private View viewOfClickOnScreen(MotionEvent ev) {
        int childCount = getChildCount();
        int[] location = new int[2];
        int[] own = new int[2];
        getLocationOnScreen(own);
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.getLocationOnScreen(location);
            // The horizontal bounds come from the child's own screen position and width, and the
            // vertical bounds from this pager's top and height. Bounds are strict, so a touch
            // exactly on an edge matches nothing. The first matching child in index order wins,
            // and null means no child was hit.
            int left = location[0];
            int top = own[1];
            int right = location[0] + child.getWidth();
            int bottom = own[1] + this.getHeight();

            float x = ev.getRawX();
            float y = ev.getRawY();
            if (x > left && x < right && y > top && y < bottom) {
                return child;
            }
        }
        return null;
    }

    public void setSpeedScroller(int duration) {
        try {
            // If the mScroller field cannot be found or set, the exception is swallowed and the
            // pager keeps its existing scroller.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            SpeedScroller mScroller = new SpeedScroller(getContext(),
                    new AccelerateInterpolator());
            scroller.set(this, mScroller);
            mScroller.setmDuration(duration);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
        }
    }
}
