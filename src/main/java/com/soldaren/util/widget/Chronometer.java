/*
 * A TextView that shows a count of seconds as minutes and seconds, alone or as position over
 * duration.
 */
package com.soldaren.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * 录音时长显示, 单位秒: "mm:ss" 或 "mm:ss/mm:ss"(当前位置/总时长)
 */
public class Chronometer extends TextView {

	public Chronometer(Context context) {
		super(context);
	}

	public Chronometer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Chronometer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDuration(long seconds) {
		setText(format(seconds));
	}

	public void setCurPosAndDuration(int curSeconds, long durationSeconds) {
		setText(format(curSeconds) + "/" + format(durationSeconds));
	}

	private static String format(long seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		// Negative values show as 00:00, and minutes are not capped at 59: 3725 seconds shows as
		// 62:05.
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
