/*
 * An AppCompatEditText meant to sit inside a scrolling parent: each touch it receives first runs
 * normal text-field handling, then asks its direct parent not to intercept the rest of the
 * gesture, so drags inside the field move the text instead of the outer container.
 */
package com.soldaren.wallpaper.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollViewEditText extends android.support.v7.widget.AppCompatEditText {

    public ScrollViewEditText(Context context) {
        super(context);
    }

    public ScrollViewEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        boolean result = super.onTouchEvent(event);
        // Tell the parent scrollview that it shouldn't intercept touch events.
        getParent().requestDisallowInterceptTouchEvent(true);
        return result;
    }
}
