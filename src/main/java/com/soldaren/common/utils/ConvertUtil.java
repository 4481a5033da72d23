/*
 * Lenient conversions from Object to primitives that parse the value's toString form and return
 * the caller's default on null, blank or unparsable input.
 */
package com.soldaren.common.utils;

/**
 * 配置值等Object到基本类型的转换，转换失败时返回默认值
 */
public class ConvertUtil {

    public static boolean convertToBoolean(Object value, boolean defaultValue) {
        if (value == null) {
            return defaultValue;
        }

        // Only the words true and false, in any case, are recognised; "1" or "yes" returns the
        // default.
        if ("true".equalsIgnoreCase(value.toString())) {
            return true;
        } else if ("false".equalsIgnoreCase(value.toString())) {
            return false;
        }

        return defaultValue;
    }

    public static int convertToInt(Object value, int defaultValue) {
        // The blank check trims, but the parsing below sees the untrimmed text.
        if (value == null || "".equals(value.toString().trim())) {
            return defaultValue;
        }

        try {
            return Integer.valueOf(value.toString());
        } catch (Exception e) {
            // The fallback parses as a double and truncates, so "3.7" gives 3 and " 5 " gives 5;
            // out-of-range values saturate, e.g. "3000000000" gives Integer.MAX_VALUE.
            try {
                return Double.valueOf(value.toString()).intValue();
            } catch (Exception e1) {
                return defaultValue;
            }
        }
    }

    public static int toInt(Object value, int defaultValue) {
        return convertToInt(value, defaultValue);
    }

    public static long convertToLong(Object value, long defaultValue) {
        if (value == null || "".equals(value.toString().trim())) {
            return defaultValue;
        }

        try {
            return Long.valueOf(value.toString());
        } catch (Exception e) {
            // Same double fallback as convertToInt, truncating toward zero and saturating at the
            // long range.
            try {
                return Double.valueOf(value.toString()).longValue();
            } catch (Exception e1) {
                return defaultValue;
            }
        }
    }

    public static float convertToFloat(Object value, float defaultValue) {
        if (value == null || "".equals(value.toString().trim())) {
            return defaultValue;
        }

        try {
            // No second fallback is needed because float parsing already accepts decimals and
            // exponents.
            return Float.valueOf(value.toString());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String convertToString(Object value, String defaultValue) {
        if (value == null) {
            return defaultValue;
        }

        // Unlike the numeric converters, an empty or blank value is returned as is rather than
        // replaced by the default.
        return String.valueOf(value);
    }
}
