/*
 * Writes error-level log lines under the tag AD_TNC_, but only while TncKeys.debugEnabled is true.
 * Shorter overloads pad the missing parts with empty strings and delegate to the six-argument
 * form.
 */
package com.bytedance.sdk.dp.proguard.util;

import android.util.Log;

public class TncLog {
    public static void logError(String tag, String methodName, Object t1) {
        logError(tag, methodName, t1, "");
    }

    public static void logError(String tag, String methodName, Object t1, Object t2) {
        logError(tag, methodName, t1, t2, "");
    }

    public static void logError(String tag, String methodName, Object t1, Object t2, Object t3) {
        logError(tag, methodName, t1, t2, t3, "");
    }

    public static void logError(String tag, String methodName, Object t1, Object t2, Object t3, Object t4) {

        if (TncKeys.debugEnabled) {
            Log.e("AD_TNC_", tag + "# " + methodName + "(), " + t1 + " " + t2 + " " + t3 + " " + t4);
        }


    }

    /**
     * Java picks this overload over the four-Object one when the last argument is statically a
     * Throwable, as in NetHeaderStrategy, so the stack trace is logged.
     */
    public static void logError(String tag, String methodName, Object msg, Throwable t) {

        if (TncKeys.debugEnabled) {
            Log.e("AD_TNC_", tag + " " + methodName + " " + msg, t);
        }

    }
}
