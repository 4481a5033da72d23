/*
 * Row of round dots for a ViewPager, one per adapter page, with the current page's dot in
 * COLOR_SELECTED and the rest in COLOR_NORMAL. setViewPager builds the dots from the adapter
 * count, then follows page changes through a listener that recolours them.
 */
package com.belrolia.mengliao.timchat.ui.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * ViewPager的圆点指示器：每页一个点，当前页的点为深色
 */
public class CircleIndicator extends LinearLayout {
    private static final int COLOR_SELECTED = 0xff8e82ff;
    private static final int COLOR_NORMAL = 0xffcccccc;
    private ViewPager mViewPager;

    public CircleIndicator(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager viewPager) {
        // Dots are counted only here, so the pager's adapter must be set before this call; a pager
        // without an adapter gets no dots.
        mViewPager = viewPager;
        createIndicators();
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    private void createIndicators() {
        removeAllViews();
        int count = mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
        // Dot diameter is 6dp in pixels with half of it as margin on each side; at density 2.0
        // that is 12px dots with 12px between neighbours.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.leftMargin = size / 2;
            lp.rightMargin = size / 2;
            addView(dot, lp);
        }
        select(mViewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every dot gets a new oval drawable on each page change, coloured by whether its
            // index equals position; an out-of-range position leaves all dots in COLOR_NORMAL.
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
            getChildAt(i).setBackground(d);
        }
    }
}
