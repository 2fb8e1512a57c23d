/*
 * Formats timestamps as relative ages or shortened date-time strings, and reports the current
 * date, year or time, using shared SimpleDateFormat instances. getTimeFromNow and getMinute both
 * route through getBriefMinute, which drops the date or year part that matches today.
 */
package com.evmero.ihp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat MINUTE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static final SimpleDateFormat SECOND_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat DURATION_FORMAT = new SimpleDateFormat("mm:ss");
    private static final SimpleDateFormat YEAR_FORMAT = new SimpleDateFormat("yyyy");

    /**
     * Prefix lengths used by getBriefMinute: 5 for "yyyy-" and 11 for "yyyy-MM-dd ", including the
     * trailing space.
     */
    private static final int YEAR_LENGTH = "yyyy-".length();
    private static final int DATE_LENGTH = "yyyy-MM-dd ".length();
    
    public static String getTimeFromNow(long milliSecond) {
        long now = System.currentTimeMillis();
        
        // The argument is multiplied by 1000, so it is read as seconds. The divisions are integer
        // divisions, so each unit is truncated, e.g. 90 seconds ago gives second 90, minute 1,
        // hour 0, and the minute-based result.
        long second = (long) Math.ceil((now - milliSecond * 1000) / 1000);
        long minute = (long) Math.ceil(second / 60);
        long hour = (long) Math.ceil(minute / 60);
        long day = (long) Math.ceil(hour / 24);

        // Beyond three days the absolute date and time is shown. A zero or negative difference
        // falls through to the final string.
        return day > 3 ? getBriefMinute(MINUTE_FORMAT.format(milliSecond * 1000)) :
               day > 0 ? day + "天前" : (hour > 0 ? hour + "小时前" : 
               (minute > 0 ? minute + "分钟前" : (second > 0 ? second + "秒前" : "刚刚")));
    }
    
    public static String getTimeFromNow(String ms) {
        long milliSecond = 0;
        try {
            milliSecond = Long.parseLong(ms);
        } catch (NumberFormatException e) {
            return "";
        }
        return getTimeFromNow(milliSecond);
    }
    
    public static String getBriefMinute(String minuteTime) {
        String currentMinute = MINUTE_FORMAT.format(new Date());
        
        // On the same day "HH:mm" is left, in the same year "MM-dd HH:mm", otherwise the full
        // string. Input shorter than 11 characters makes substring throw.
        if (minuteTime.substring(0, DATE_LENGTH).equals(
                currentMinute.substring(0, DATE_LENGTH))) {
            minuteTime = minuteTime.substring(DATE_LENGTH);
        } else if (minuteTime.substring(0, YEAR_LENGTH).equals(
                currentMinute.substring(0, YEAR_LENGTH))) {
            minuteTime = minuteTime.substring(YEAR_LENGTH);
        }
        return minuteTime;
    }
    
    public static String getMinute(long second) {
        return getBriefMinute(MINUTE_FORMAT.format(second * 1000));
    }
    
    public static String getMinute(String second) {
        String minute = "";
        try {
            minute = getMinute(Long.valueOf(second));
        } catch (Exception e) {}
        return minute;
    }
    
    public static String getCurrentDate() {
        return DATE_FORMAT.format(new Date());
    }
    
    public static String getCurrentYear() {
        return YEAR_FORMAT.format(new Date());
    }
    
    public static String getCurrentSecond() {
        return SECOND_FORMAT.format(new Date());
    }
    
    public static String getDuration(long duration) {
        return DURATION_FORMAT.format(duration);
    }
}
