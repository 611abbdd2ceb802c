package com.jallenor.cn.listener;

import android.os.SystemClock;

/**
 * Tells a second tap that comes too soon after the last accepted one.
 */
public class DoubleClickListener {

    private static final long MIN_CLICK_DELAY_TIME = 500;

    private static long lastClickTime;

    public static synchronized boolean isFastDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && time - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
