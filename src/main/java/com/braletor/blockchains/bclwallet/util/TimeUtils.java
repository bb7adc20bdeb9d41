package com.braletor.blockchains.bclwallet.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Static calendar helpers that use the default time zone and locale. They set or shift one field
 * of a millisecond time, format hour and minute, count calendar days between two times, list each
 * day in a range, and test whether two values fall on the same day. The day-level methods compare
 * only year, month or day-of-year fields, so the time of day is ignored.
 */
public class TimeUtils {
    /**
     * field is a Calendar constant such as Calendar.HOUR_OF_DAY; the other fields keep their
     * values from time.
     */
    public static long getFixedTime(long time, int field, int value) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(field, value);
        return calendar.getTimeInMillis();
    }

    /**
     * Unlike getFixedTime, adding carries into larger fields: adding 2 hours to 23:00 gives 01:00
     * on the next day.
     */
    public static long adjustTime(long time, int field, int adjustValue) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(field, adjustValue);
        return calendar.getTimeInMillis();
    }

    public static String get12HourMinute(Calendar calendar) {
        if (calendar == null) {
            return "";
        }

        // KK counts hours 0 to 11, so half past noon prints as 00:30 followed by the locale's PM
        // marker.
        return new SimpleDateFormat("KK:mm a").format(calendar.getTime());
    }

    public static String get24HourMinute(Calendar calendar) {
        if (calendar == null) {
            return "";
        }

        return new SimpleDateFormat("HH:mm").format(calendar.getTime());
    }


    /**
     * 返回 beginMills 和 endMills 之间间隔的天数
     * <p>
     * 如果起始时间大于结束时间 返回0.
     * 若起始时间为 昨天，结束时间为明天，则结果为 2  （隔一天+隔了一点时间）
     */
    public static int getDateBetween(long beginMills, long endMills) {
        // Counts calendar-day boundaries, not 24-hour spans. A begin time on day 365 of a non-leap
        // year at 23:00 and an end time on day 1 of the next year at 01:00 give 365 + (1 - 365) =
        // 1.
        int days = 0;

        if (beginMills > endMills) {
            return days;
        }

        Calendar beginCal = Calendar.getInstance();
        beginCal.setTimeInMillis(beginMills);

        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(endMills);

        int beginYear = beginCal.get(Calendar.YEAR);
        int beginDay = beginCal.get(Calendar.DAY_OF_YEAR);

        int endYear = endCal.get(Calendar.YEAR);
        int endDay = endCal.get(Calendar.DAY_OF_YEAR);

        if (beginYear != endYear) {
            // 累加起始年份到结束年份之间各年的天数
            int deltaYear = 0;
            int tempYear = beginYear;
            while (tempYear < endYear) {
                // Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400.
                if (((tempYear % 4 == 0) && (tempYear % 100 != 0)) || (tempYear % 400 == 0))   // 闰年
                {
                    deltaYear = deltaYear + 366;
                } else {
                    deltaYear = deltaYear + 365;
                }

                tempYear++;
            }

            days = days + deltaYear + (endDay - beginDay);
        } else {
            days = days + (endDay - beginDay);
        }

        return days;
    }

    /**
     * 返回 beginCal 到 endCal 之间（含首尾）每一天的日期列表
     * <p>
     * 如果起始时间大于结束时间 返回空列表.
     */
    public static List<Date> getDatesBetween(Calendar beginCal, Calendar endCal) {
        List<Date> days = new ArrayList<Date>();

        if (beginCal.getTimeInMillis() > endCal.getTimeInMillis()) {
            return days;
        }

        // The first entry keeps begin's time of day, and each later entry keeps it too, one day
        // apart.
        days.add(beginCal.getTime());

        // The clones keep the caller's Calendars from being moved by the loop.
        beginCal = (Calendar) beginCal.clone();
        endCal = (Calendar) endCal.clone();
        while (!isSameDay(beginCal, endCal)) {
            beginCal.add(Calendar.DATE, 1);

            days.add(beginCal.getTime());
        }

        return days;
    }

    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        return cal1 != null &&
                cal2 != null &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
                cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    }

    public static boolean isSameDay(Date date1, Date date2) {
        if (date1 != null && date2 != null) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date1);

            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(date2);

            return isSameDay(cal1, cal2);
        } else {
            return false;
        }
    }

    public static boolean isSameDay(long time1, long time2) {
        // Zero or negative millisecond values never match, even each other.
        if (time1 > 0 && time2 > 0) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTimeInMillis(time1);

            Calendar cal2 = Calendar.getInstance();
            cal2.setTimeInMillis(time2);

            return isSameDay(cal1, cal2);
        } else {
            return false;
        }
    }
}
