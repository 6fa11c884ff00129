package com.bytedance.sdk.dp.proguard.helper;

import android.os.Build;

/**
 * What kind of system build the device runs: one signed with the public test keys, or a
 * developer build of the system (eng or userdebug) rather than a user release.
 */
public final class PlatformChecker {

    private PlatformChecker() {
    }

    public static boolean isTestBuild() {
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    public static boolean isInternalBuild() {
        return "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE);
    }
}
