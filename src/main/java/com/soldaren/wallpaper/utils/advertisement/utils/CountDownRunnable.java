/*
 * Drives a once-per-second countdown shown in a TextView as "Ns". reset sets the start value and
 * the view, and start schedules the first tick. Each run decrements, updates the text and
 * reschedules itself until the count drops below zero, when the listener's onFinish fires; stop
 * cancels pending ticks.
 */
package com.soldaren.wallpaper.utils.advertisement.utils;

import android.widget.TextView;

import com.soldaren.wallpaper.utils.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class CountDownRunnable implements Runnable {
	private static final String TAG = "CountDownRunnable";

	private int secondsLeft = 5;
	private WeakReference<TextView> countDownView;
	private ICountDownListener listener;

	public void reset(int countDownTime, TextView countDownView) {
		this.secondsLeft = countDownTime;
		this.countDownView = new WeakReference<TextView>(countDownView);
		countDownView.setText(String.format(Locale.getDefault(), "%ds", countDownTime));
	}

	@Override
	public void run() {
		// The chain ends silently if reset was never called, the view has been garbage-collected
		// or no listener is set, so both reset and setCountDownListener must come before start.
		if (countDownView == null || countDownView.get() == null || listener == null) {
			return;
		}

		secondsLeft--;

		// With reset(5), the ticks show 4s down to 0s and the sixth tick finishes, about six
		// seconds after start.
		if (secondsLeft < 0) {
			if (listener != null) {
				listener.onFinish();
			}
			return;
		}

		countDownView.get().setText(String.format(Locale.getDefault(), "%ds", secondsLeft));

		CommonUtils.postDelayed(this, 1000L);
	}

	public void setCountDownListener(ICountDownListener listener) {
		this.listener = listener;
	}

	public void start() {
		CommonUtils.postDelayed(this, 1000L);
	}

	public void stop() {
		CommonUtils.removeCallbacks(this);
	}

	public interface ICountDownListener {
		/** called when count down finished. */
		void onFinish();
	}
}
