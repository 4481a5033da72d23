/*
 * ViewPager that catches two exception types the superclass's touch interception can throw.
 */
package com.soldaren.wallpaper.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {
    private static final String TAG = "HackyViewPager";
    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try{
            return super.onInterceptTouchEvent(ev);
        }
        catch (IllegalArgumentException|ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }
}
