package com.jallenor.cn.utils;

/**
 * Constants of the utils.
 */
public class ConstUtils {

    /**
     * Units of a time span, each with its length in milliseconds.
     */
    public enum TimeUnit {
        MSEC(1), SEC(1000), MIN(60 * 1000), HOUR(60 * 60 * 1000), DAY(24 * 60 * 60 * 1000);

        final long millis;

        TimeUnit(long millis) {
            this.millis = millis;
        }
    }
}
