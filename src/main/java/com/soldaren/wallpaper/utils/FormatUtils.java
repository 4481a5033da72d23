/*
 * Integer parsing with a default, plus two millisecond-duration formatters that share the same
 * split into hours, minutes and seconds.
 */
package com.soldaren.wallpaper.utils;

import java.util.Locale;

public class FormatUtils {

	/**
	 * 字符串转整数，为空或格式错误时返回默认值
	 */
	public static int String2Int(String str, int defaultValue) {
		if (str == null) {
			return defaultValue;
		}
		try {
			// Whitespace is trimmed, so " 42 " parses to 42, while "4.2" or "" return the default.
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * 毫秒转为 "时:分:秒" 格式，不足一小时为 "分:秒"
	 */
	public static String formatDuration(int durationMs) {
		if (durationMs < 0) {
			durationMs = 0;
		}
		// Integer division drops leftover milliseconds: 3,725,900 ms is 3725 s, giving 1 h 2 min 5
		// s and "1:02:05"; 65,000 ms gives "01:05".
		int totalSeconds = durationMs / 1000;
		int hours = totalSeconds / 3600;
		int minutes = (totalSeconds % 3600) / 60;
		int seconds = totalSeconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}

	/**
	 * 毫秒转为 "x小时x分x秒"
	 */
	public static String getTimeStr(int timeMs) {
		if (timeMs < 0) {
			timeMs = 0;
		}
		int totalSeconds = timeMs / 1000;
		int hours = totalSeconds / 3600;
		int minutes = (totalSeconds % 3600) / 60;
		int seconds = totalSeconds % 60;
		StringBuilder sb = new StringBuilder();
		if (hours > 0) {
			sb.append(hours).append("小时");
		}
		// Minutes appear whenever hours do, even as zero: 3,605,000 ms gives "1小时0分5秒", and 5,000
		// ms gives "5秒".
		if (hours > 0 || minutes > 0) {
			sb.append(minutes).append("分");
		}
		sb.append(seconds).append("秒");
		return sb.toString();
	}
}
