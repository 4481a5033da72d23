/*
 * Formats millisecond lengths as zero-padded clock text.
 */
package com.belrolia.mengliao.im.utils;

import java.util.Locale;

/**
 * 时间格式化
 */
public class TimeUtils {

    /**
     * 毫秒时长转为"分:秒"，超过一小时为"时:分:秒"，如 65000 为 "01:05"
     */
    public static String formatTime2Duration(long millis) {
        // Negative input clamps to 0 and leftover milliseconds are cut off, e.g. 3723999 gives
        // 3723 s, that is 1 h 2 min 3 s, "01:02:03".
        long totalSeconds = Math.max(0, millis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            // Locale.US keeps the digits ASCII whatever the device locale.
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
