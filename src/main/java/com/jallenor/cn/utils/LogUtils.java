package com.jallenor.cn.utils;

import android.util.Log;

/**
 * The app's log, under one tag; takes null messages.
 */
public class LogUtils {

    private static final String TAG = "jallenor";

    public static boolean isDebug = true;

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
