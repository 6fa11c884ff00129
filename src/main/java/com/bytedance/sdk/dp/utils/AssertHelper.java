package com.bytedance.sdk.dp.utils;

import android.text.TextUtils;

/**
 * Checks for required init values. A failed check throws IllegalArgumentException with the
 * caller's message, which stops the init that asked for it.
 */
public class AssertHelper {

    public static void throwNow(String msg) {
        throw new IllegalArgumentException(msg);
    }

    public static void throwNull(Object obj, String msg) {
        if (obj == null) {
            throwNow(msg);
        }
    }

    public static void throwEmpty(String value, String msg) {
        if (TextUtils.isEmpty(value)) {
            throwNow(msg);
        }
    }
}
