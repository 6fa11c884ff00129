package com.bytedance.sdk.dp.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

/**
 * Small helpers around time and the host app: seconds split into minutes and seconds, and the host
 * app's name and version as the video engine is told them.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * {@code [minutes, seconds]} of a number of seconds: 125 gives [2, 5]; negative counts as 0.
     */
    public static long[] toMinutesAndSeconds(long seconds) {
        long value = Math.max(0, seconds);
        return new long[]{value / 60, value % 60};
    }

    /**
     * The host app's label, or its package name when it has none; "" without a context.
     */
    public static String getAppName() {
        Context context = InnerManager.getContext();
        if (context == null) {
            return "";
        }
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info == null ? null : context.getPackageManager().getApplicationLabel(info);
        return label != null && label.length() > 0 ? label.toString() : context.getPackageName();
    }

    /**
     * The host app's version name; "" when unknown.
     */
    public static String getAppVersion() {
        Context context = InnerManager.getContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Throwable e) {
            LG.d("TimeUtils", "app version unknown: " + e);
            return "";
        }
    }
}
