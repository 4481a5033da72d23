/*
 * Parses the trimmed string, so " 42 " gives 42; null or non-numeric input gives the default.
 */
package com.soldaren.util;

public class FormatUtils {
	/**
	 * 字符串转整数, 为空或格式不对时返回默认值
	 */
	public static int String2Int(String str, int defaultValue) {
		if (str == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
