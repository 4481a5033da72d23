/*
 * ViewPager whose swiping can be switched off. While canScroll is false it neither intercepts
 * touches from its children nor handles them itself, so drag paging stops but children still get
 * their events.
 */
package com.soldaren.template.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AERecordViewPager extends ViewPager{
	private static final String TAG = AERecordViewPager.class.getSimpleName();
	private boolean canScroll = true;

	public AERecordViewPager(@NonNull Context context) {
		this(context, null);
	}

	public AERecordViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return canScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return canScroll && super.onTouchEvent(ev);
	}

	/**
	 * Takes effect from the next touch event; page changes made in code are not blocked by this
	 * flag.
	 */
	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

}
