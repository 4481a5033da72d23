/*
 * Formats a conversation timestamp in seconds for the list.
 */
package com.belrolia.mengliao.timchat.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 会话时间显示：今天显示时:分，今年显示月-日，更早显示年-月-日；0显示为空
 */
public class TimeUtil {

    /*timeStamp单位为秒*/
    public static String getTimeStr(long timeStamp) {
        // Zero means no message, matching Conversation.getLastMessageTime, and shows as blank.
        if (timeStamp == 0) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeStamp * 1000);
        String pattern;
        // Same year and same day of year picks hour:minute, same year only picks month-day; both
        // checks use the device's default time zone.
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "HH:mm";
        } else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            pattern = "MM-dd";
        } else {
            pattern = "yyyy-MM-dd";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeStamp * 1000));
    }
}
