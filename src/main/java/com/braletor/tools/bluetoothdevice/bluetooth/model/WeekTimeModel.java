/*
 * One weekly access window. Its start and end are minutes of the day in UTC, and a byte's bits
 * mark the allowed weekdays. Each minute setter also converts its value into UTC epoch millis on
 * the current day, and getTimeString shows those millis again as local hours and minutes.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.model;

import java.util.Calendar;
import java.util.TimeZone;

public class WeekTimeModel {
    long startMinute, endMinute, startTimeInUtcMillis, endTimeInUtcMillis;
    byte availableWeekByte;
    boolean isEnabled;

    public WeekTimeModel(long startMinute, long endMinute, byte availableWeekByte) {
        this.availableWeekByte = availableWeekByte;
        setStartMinute(startMinute);
        setEndMinute(endMinute);
    }


    public void setEnabled(boolean enabled) {
        this.isEnabled = enabled;
    }

    /**
     * Calendar is lenient by default, so minutes past 59 roll into hours: 570 becomes 09:30 UTC
     * today and prints '9:30', and values above 1439 roll into the next day.
     */
    public void setStartMinute(long startMinute) {
        this.startMinute = startMinute;
        System.out.println(startMinute / 60 + ":" + startMinute % 60);

        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        now.setTimeZone(TimeZone.getTimeZone("UTC"));
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MINUTE, (int) startMinute);

        startTimeInUtcMillis = now.getTimeInMillis();
    }

    public void setEndMinute(long endMinute) {
        this.endMinute = endMinute;
        System.out.println(endMinute / 60 + ":" + endMinute % 60);

        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        now.setTimeZone(TimeZone.getTimeZone("UTC"));
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MINUTE, (int) endMinute);

        endTimeInUtcMillis = now.getTimeInMillis();
    }

    public long getStartTimeInUtcMillis() {
        return startTimeInUtcMillis;
    }

    public long getEndTimeInUtcMillis() {
        return endTimeInUtcMillis;
    }

    /**
     * The calendar uses the default time zone, so a start of 570 shows as local 17:30 in a UTC+8
     * zone; minutes are not zero-padded, so five past nine prints as 9:5.
     */
    public String getTimeString() {
        Calendar calender = Calendar.getInstance();
        calender.setTimeInMillis(startTimeInUtcMillis);

        String timeDesc = "utc开始时间 :" + startMinute / 60 + ":" + startMinute % 60 + " -- utc结束时间：" + endMinute / 60 + ":" + endMinute % 60;
        timeDesc += "\n本地开始时间:" + calender.get(Calendar.HOUR_OF_DAY) + ":" + calender.get(Calendar.MINUTE);
        calender.setTimeInMillis(endTimeInUtcMillis);
        timeDesc += " -- 本地结束时间：" + calender.get(Calendar.HOUR_OF_DAY) + ":" + calender.get(Calendar.MINUTE);
        return timeDesc;
    }


    // Day index 0 maps to the highest bit of availableWeekByte
    public boolean isWeekDayAvailable(int index) {
        // With bits 10100000, indexes 0 and 2 return true; masking to a single bit makes the
        // byte's sign extension harmless for indexes 0 to 7.
        return ((availableWeekByte >> (7 - index)) & 0x01) == 1;
    }

    public String getAvailableWeekDays() {
        String weekDesc = "可用时间 ：";
        // Only indexes 0 to 6 are checked, so bit 0 (index 7) is never listed; bits 11000001 give
        // '周0,周1,' with a trailing comma.
        for (int i = 0; i < 7; i++) {
            if (isWeekDayAvailable(i)) {
                weekDesc += "周" + i + ",";
            }
        }
        return weekDesc;
    }
}
