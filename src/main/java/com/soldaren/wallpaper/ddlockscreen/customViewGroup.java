/*
 * A RelativeLayout that claims every touch gesture from its children: onInterceptTouchEvent logs
 * the event and always returns true, so events go to this group's own onTouchEvent instead of to
 * children. The layout and draw overrides add only a log line or nothing to the parent behaviour.
 */
package com.soldaren.wallpaper.ddlockscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.soldaren.common.log.DDLog;

public class customViewGroup extends RelativeLayout {
	private static final String TAG = customViewGroup.class.getSimpleName();
	
	public customViewGroup(Context context) {
		super(context);
	}
	
	public customViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public customViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		DDLog.d(TAG, "customViewGroup onlayout.");
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	/*
	 * 拦截所有触摸事件，仅记录日志
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int y;
		int x;
        DDLog.d(TAG, "customeViewGroup, intercept touch event!!!!!!!!!!!!");
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw coordinates are relative to the screen, not to this group.
			x = (int)ev.getRawX();
			y = (int)ev.getRawY();
			DDLog.d(TAG, "customViewGroup, ACTION_DOWN, x = " + x + ", y = " + y);
			break;
		case MotionEvent.ACTION_MOVE:
			y = (int)ev.getRawY();
			DDLog.d(TAG, "customViewGroup, ACTION_MOVE, y = " + y);
		case MotionEvent.ACTION_UP:
			DDLog.d(TAG, "customViewGroup, ACTION_UP!");
		default:
			break;
		}
		
		// Returning true already on ACTION_DOWN means no child sees any part of the gesture, e.g.
		// a button inside this group never gets a tap.
		return true;
	}

}
