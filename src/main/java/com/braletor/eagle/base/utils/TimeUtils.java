package com.braletor.eagle.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time formatting in the default time zone. getTime and getDate take epoch seconds,
 * getTimeByFormat takes epoch milliseconds.
 */
public class TimeUtils {

    public static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static final SimpleDateFormat DEFAULT_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Formats epoch milliseconds with format (SimpleDateFormat is not thread-safe, hence the lock).
     */
    public static String getTimeByFormat(long timeMillis, SimpleDateFormat format) {
        synchronized (format) {
            return format.format(new Date(timeMillis));
        }
    }

    /**
     * Epoch seconds as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getTime(long timeSeconds) {
        return getTimeByFormat(timeSeconds * 1000L, DEFAULT_TIME_FORMAT);
    }

    /**
     * Epoch seconds as "yyyy-MM-dd".
     */
    public static String getDate(long timeSeconds) {
        return getTimeByFormat(timeSeconds * 1000L, DEFAULT_DATE_FORMAT);
    }

    /**
     * A duration in milliseconds written from its largest non-zero unit down to seconds, e.g.
     * 90000 gives "1分30秒", 3723000 gives "1小时2分3秒", 5000 gives "5秒" (negative counts as 0).
     */
    public static String getIntervalTimeBeforeNow(long intervalMillis) {
        long seconds = Math.max(0, intervalMillis / 1000);
        long days = seconds / 86400;
        long hours = seconds % 86400 / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append("天");
        }
        if (sb.length() > 0 || hours > 0) {
            sb.append(hours).append("小时");
        }
        if (sb.length() > 0 || minutes > 0) {
            sb.append(minutes).append("分");
        }
        sb.append(secs).append("秒");
        return sb.toString();
    }
}
