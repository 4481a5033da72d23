/*
 * Shows the current time, date and weekday in three child text views, refreshing them once per
 * second while attached to a window. onAttachedToWindow builds a Runnable that updates the text
 * and the optional listener, then posts itself to a Handler at the next whole second of uptime.
 * onDetachedFromWindow sets detached so the next queued tick returns without posting again.
 */
package com.soldaren.wallpaper.ddlockscreen;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.common.log.DDLog;
import com.soldaren.wallpaper.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DDLockCalenderControl extends RelativeLayout {
	private static final String TAG = DDLockCalenderControl.class.getSimpleName();
	/**
	 * When false, ticks still reschedule but leave the text and listener untouched.
	 */
	private boolean updateScreenEnabled = true;
	private Handler tickerHandler;
	private Runnable tickerTask;
	private TextView timeView;
	private TextView dateView;
	private TextView weekdayView;
	private boolean detached;

	public interface onUpdateTimeListener {
		void onUpdateTime(Date nowTime);
	}
	private onUpdateTimeListener timeListener;

	public DDLockCalenderControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DDLockCalenderControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DDLockCalenderControl(Context context) {
		super(context);
	}

	public void enableUpdateScreen(boolean enableUpdate) {
		updateScreenEnabled = enableUpdate;
	}

	/**
	 * onDetachedFromWindow clears this listener, so a view attached again needs another init call
	 * to be notified.
	 */
	public void init(onUpdateTimeListener timeListener) {
		this.timeListener = timeListener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		DDLog.d(TAG, "onAttachedToWindow");

		timeView = (TextView) findViewById(R.id.textview_time);
		dateView = (TextView) findViewById(R.id.textview_date);
		weekdayView = (TextView) findViewById(R.id.textview_weekday);
		// Created once per attach and reused by every tick; MM月dd日 renders like 03月07日, and E
		// gives the short weekday name of the default locale.
		final SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
		final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
		final SimpleDateFormat weekdayFormat = new SimpleDateFormat("E");
		detached = false;
		tickerHandler = new Handler();
		tickerTask = new Runnable() {
			public void run() {
				if ( detached ) {
					// stop ticking
					return;
				}
				if (updateScreenEnabled) {
					Date date = new Date(System.currentTimeMillis());
					String dateString = dateFormat.format(date);
					String timeString = timeFormat.format(date);
					String weekdayString = weekdayFormat.format(date);
					dateView.setText(dateString);
					timeView.setText(timeString);
					weekdayView.setText(weekdayString);
					if (timeListener != null) {
						timeListener.onUpdateTime(date);
					}
					invalidate();
				}
				long now = SystemClock.uptimeMillis();
				// Rounds up to the next multiple of 1000 ms on the uptime clock that postAtTime
				// uses; for example now 12345 gives 12345 + 655 = 13000, and now 13000 gives
				// 14000.
				long nextTick = now + (1000 - now % 1000);
				DDLog.d(TAG, "ticker post at " + nextTick);
				tickerHandler.postAtTime(tickerTask, nextTick);
			}
		};
		// The first tick runs at once so the views are filled before the first whole second
		// passes.
		tickerTask.run();

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		timeListener = null;
		DDLog.d(TAG, "onDetachedFromWindow.");
		// 如果不在detached的时候停止ticker，那么在onDetachedFromWindow之后，tickerTask会永远一直执行。
		detached = true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

}
