/*
 * Turns the platform Gallery into an auto-advancing banner strip. Each fling moves exactly one
 * item by simulating a D-pad key press, and a Timer presses right every five seconds. As the touch
 * listener, it stops the timer on finger down and restarts it on up or cancel, so auto-advance
 * pauses while the user is touching. setLength supplies the position the strip jumps to when a
 * fling leaves item 0 selected.
 */
package com.soldaren.wallpaper.utils.BannerGallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.soldaren.common.log.DDLog;

import java.util.Timer;
import java.util.TimerTask;

public class MyGallery extends Gallery implements View.OnTouchListener  {
	private static final String logTag = MyGallery.class.getSimpleName();
	private Timer timer;
	private int length;

	public MyGallery(Context context) {
		super(context);
		init();
	}

	public MyGallery(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}

	public MyGallery(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		init();
	}

	private void init() {
		setSpacing(-1);
		setUnselectedAlpha(1.0F);
		setSoundEffectsEnabled(false);
		setFadingEdgeLength(0);
		// Every scripted move animates over one second; scrollLeft(int) changes this only for its
		// own call.
		setAnimationDuration(1000);
	}
	/*
	* @see android.widget.Gallery#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
	* 滑动手势控制图片移动.
	* */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A finger moving leftwards (start x greater than end x) shows the next item; velocity is
		// ignored, so one fling moves one item.
		if (e1.getX() - e2.getX() > 0) {
			scrollRight();
		} else {
			scrollLeft();
		}
		if (getSelectedItemPosition() == 0) {
			setSelection(length);
			// Returning true on both branches consumes the fling, so the Gallery's own momentum
			// scroll does not run.
			return true;
		} else {
			return true;
		}
	}
	/*用户触摸事件，按下事件则自动滚动停止；抬起、取消事件则自动滚动开始*/
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				stop();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				start();
				break;
		}
		// Returning false leaves the event to the Gallery itself, so dragging still works while
		// the timer is paused.
		return false;
	}
	//动画效果，向左滑动
	public void scrollLeft() {
		onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
	}
	//动画效果，向右滑动
	public void scrollRight() {
		onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
	}
	//设置大小
	public void setLength(int length) {
		this.length = length;
	}
	//开始自动展开Timmer
	public void start() {
		// Creating a timer only when none exists keeps repeated start calls from stacking several
		// tasks.
		if (timer == null) {
			timer = new Timer();
			// The first automatic press comes after 5000 ms, then one every 5000 ms.
			timer.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					DDLog.d(logTag, "gallery timer task begins!");
					if (timer == null) {
						DDLog.d(logTag, "gallery time is null. return from timer task.");
						return;
					}

					DDLog.d(logTag, "gallery onKeyDown");
					// The step touches the view, so it runs on the UI thread, not the timer's.
					post(new Runnable() {
						public void run() {
							onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
						}
					});
				}
			}, 5000, 5000);
		}

	}
	//停止自动展开Timmer
	public void stop() {
		if (timer != null) {
			DDLog.d(logTag, "stop the timer now.");
			timer.cancel();
			timer.purge();
			// Clearing the field lets start create a fresh timer, and makes a task that is already
			// running return at its null check.
			timer = null;
			DDLog.d(logTag, "timer has been stoped");
		}
	}
	
	// 以指定的动画时长向左滑动
	public void scrollLeft(int duration) {
		setAnimationDuration(duration);
		onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		setAnimationDuration(1000);
	}
}
