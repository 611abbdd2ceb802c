package com.jallenor.cn.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times as text in the form "yyyy-MM-dd HH:mm:ss", the form the server uses.
 */
public class TimeUtils {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String getCurTimeString() {
        return new SimpleDateFormat(PATTERN, Locale.getDefault()).format(new Date());
    }

    /**
     * The time passed from time until now, in whole units (negative for a time to come). A time
     * that does not parse counts as long past.
     */
    public static long getTimeSpanByNow(String time, ConstUtils.TimeUnit unit) {
        try {
            long then = new SimpleDateFormat(PATTERN, Locale.getDefault()).parse(time).getTime();
            return (System.currentTimeMillis() - then) / unit.millis;
        } catch (ParseException e) {
            return Long.MAX_VALUE;
        }
    }
}
