/*
 * Turns date strings and millisecond timestamps into display text in several fixed patterns,
 * including labelled forms for today and yesterday. A lazily built singleton creates every
 * SimpleDateFormat once, in its constructor, and all the public format methods share those static
 * formatters. String inputs go through the private parseDate helper, which maps any parse failure
 * to null. Each caller can then fall back to returning the input unchanged.
 */
package com.soldaren.common.engine;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatController {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile DateFormatController instance = null;
    private static int year = 0;
    private static int month = 0;
    private static int day = 0;
    /**
     * Created only by the constructor and reused by every format call afterwards.
     */
    private static SimpleDateFormat dateFormat = null;
    private static SimpleDateFormat dateTimeFormat = null;
    private static SimpleDateFormat todayTimeFormat = null;
    private static SimpleDateFormat yesterdayTimeFormat = null;

    private static SimpleDateFormat monthDayTimeFormat = null;
    private static SimpleDateFormat yearDayTimeFormat = null;
    private static SimpleDateFormat yearDateFormat = null;

    /**
     * Today's year, month and day are read once, when the singleton is built. formatPostDate
     * reads the current date again on each call for the "today" and "this year" checks.
     */
    private DateFormatController() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;// 返回的月份从0开始
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // All patterns use the default locale and time zone. The Chinese characters are not
        // pattern letters, so they are copied into the output literally.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        todayTimeFormat = new SimpleDateFormat("今天 HH:mm", Locale.getDefault());
        yesterdayTimeFormat = new SimpleDateFormat("昨天 HH:mm", Locale.getDefault());
        monthDayTimeFormat = new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault());
        yearDayTimeFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
        yearDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
    }

    /**
     * The unlocked first check skips the lock once the instance exists. The second check, inside
     * the lock, stops two threads that both saw null from each building one.
     */
    public static DateFormatController getInstance() {
        if (instance == null) {
            synchronized (DateFormatController.class) {
                if (instance == null)
                    instance = new DateFormatController();
            }
        }
        return instance;
    }

    // 发表、评论的时间格式化：今天或昨天显示为：今天 23:59，或者 昨天 23:59；
    // 同一个年份内显示为MM月dd日 HH:mm，比如 02月03日 12:10；
    // 其他显示为：年月日 时分，如：2017年03月28日 12:15;
    public String formatPostDate(String date) {
        if (date == null) {
            return "";
        }
        Date postDate = parseDate(date, dateTimeFormat);// 只接受 yyyy-MM-dd HH:mm:ss，解析失败时原样返回
        if (postDate == null) {
            // A value with no time part fails the full pattern and comes back unchanged.
            return date;
        }
        return formatPostDate(postDate);
    }

    public String formatPostDate(Date postDate) {
        // Today's fields are read before the same calendar is reset to the post time at the next
        // step.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTime(postDate);
        int tempYear = calendar.get(Calendar.YEAR);
        int tempMonth = calendar.get(Calendar.MONTH) + 1;
        int tempDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Only the calendar day is compared, so a post later today counts as today too.
        if (year == tempYear && month == tempMonth && day == tempDay) {// 今天
            return todayTimeFormat.format(postDate);
        } else {
            // Subtracting one day carries across month and year ends. On the first of January,
            // yesterday is the thirty-first of December of the previous year, so a post then shows
            // with the yesterday label and not with a year.
            calendar.setTime(new Date());
            calendar.add(Calendar.DATE, -1);
            int yesterYear = calendar.get(Calendar.YEAR);
            int yesterMonth = calendar.get(Calendar.MONTH) + 1;
            int yesterDay = calendar.get(Calendar.DAY_OF_MONTH);
            if (yesterYear == tempYear && yesterMonth == tempMonth && yesterDay == tempDay) {// 昨天
                return yesterdayTimeFormat.format(postDate);
            }
        }

        // Reached for any other day. Only the year is compared, so a post earlier or later in the
        // current year shows month, day and time.
        if (year == tempYear) {// 今年
            return monthDayTimeFormat.format(postDate);
        } else {
            return yearDayTimeFormat.format(postDate);
        }
    }

    // 文件的时间格式化：yyyy-MM-dd
    public String formatFileDate(long dataLong) {
        // dataLong is milliseconds since the epoch.
        return dateFormat.format(new Date(dataLong));
    }

    // 今天的时间， yyyy-MM-dd
    public String formatTodayData() {
        return dateFormat.format(new Date());
    }

    //专辑的时间格式：yyyy年MM月dd日
    public String formatAlbumDate(long alumTimeLong) {
        return yearDateFormat.format(new Date(alumTimeLong));
    }

    public String formatAlbumDate(String albumCreateTime) {
        if (albumCreateTime == null) {
            return "";
        }
        Date albumDate = parseDate(albumCreateTime, dateTimeFormat);//服务器可能返回完整的 yyyy-MM-dd HH:mm:ss,也可能只是 yyyy-MM-dd
        if (albumDate == null) {
            // A yyyy-MM-dd value with no time fails the first parse and is read by this one.
            albumDate = parseDate(albumCreateTime, dateFormat);
        }

        if (albumDate == null) {
            // Neither pattern matched, so the raw text is returned rather than an empty string.
            return albumCreateTime;
        }
        return yearDateFormat.format(albumDate);
    }

    /**
     * DateFormat is lenient by default, so out-of-range fields roll over instead of failing. Any
     * exception becomes null.
     */
    private Date parseDate(String date, DateFormat formater) {
        try {
            return formater.parse(date);
        } catch (Exception e) {
            return null;
        }
    }
}
