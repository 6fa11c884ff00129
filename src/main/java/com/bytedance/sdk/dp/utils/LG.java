package com.bytedance.sdk.dp.utils;

import android.util.Log;

/**
 * The SDK's log front: debug and info lines are written only while {@link #DEBUG} is on (set from
 * DPSdkConfig.isDebug at init); errors are always written. Every line carries the "DPSdk" prefix
 * so the SDK's output can be filtered in logcat.
 */
public class LG {

    private static final String PREFIX = "DPSdk";

    /** Whether debug and info lines are written. */
    public static volatile boolean DEBUG = false;

    public static void d(String msg) {
        d(PREFIX, msg);
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag(tag), String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg, Throwable throwable) {
        if (DEBUG) {
            Log.d(tag(tag), String.valueOf(msg), throwable);
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag(tag), String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag(tag), String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag(tag), String.valueOf(msg), throwable);
    }

    private static String tag(String tag) {
        return PREFIX.equals(tag) ? PREFIX : PREFIX + "-" + tag;
    }
}
