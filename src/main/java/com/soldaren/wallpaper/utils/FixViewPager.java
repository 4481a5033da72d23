/*
 * Changes how long ViewPager page animations take by using reflection to replace the pager's
 * internal scroller with a Scroller subclass that multiplies every requested duration by an
 * adjustable factor. Both constructors install the replacement. setScrollDurationFactor then
 * adjusts it. The touch overrides defer to ViewPager and report false when the superclass throws.
 */
package com.soldaren.wallpaper.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class FixViewPager extends ViewPager{

	public FixViewPager(Context context) {
		super(context);
		initScroller();
	}

	private ScrollerCustomDuration scroller = null;

	private void initScroller() {
		Field mScroller = null;
		try {
			// Reaches the private mScroller and sInterpolator fields; get(null) reads a static
			// field, so the new scroller keeps the pager's own easing curve and only the timing
			// changes.
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);

			Field sInterpolator = ViewPager.class.getDeclaredField("sInterpolator");
			sInterpolator.setAccessible(true);

			scroller = new ScrollerCustomDuration(getContext(), (Interpolator) sInterpolator.get(null));
			mScroller.set(this, scroller);
		} catch (Exception e) {
		}
	}
			
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (Exception e) {
		}
		return false;
	}

	public void setScrollDurationFactor(double scrollFactor) {
		scroller.setScrollDurationFactor(scrollFactor);
	}

	public FixViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller();
	}

	public class ScrollerCustomDuration extends Scroller {

		/**
		 * Defaults to 1, leaving durations unchanged until setScrollDurationFactor is called.
		 */
		private double mScrollFactor = 1;

		public ScrollerCustomDuration(Context context) {
			super(context);
		}

		/**
		 * Set the factor by which the duration will change
		 */
		public void setScrollDurationFactor(double scrollFactor) {
			mScrollFactor = scrollFactor;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			// Example: factor 2.0 turns a 600 ms settle into 1200 ms; the int cast truncates, so
			// factor 0.5 on 25 ms gives 12 ms.
			super.startScroll(startX, startY, dx, dy,
					(int) (duration * mScrollFactor));
		}

		public ScrollerCustomDuration(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}
	}
}
