/*
 * Reports whether compatibility handling is needed: on any test build, or on an internal build
 * whose upper-cased Build.MODEL equals one model string.
 */
package com.bytedance.sdk.dp.proguard.compat;

import android.os.Build;

import com.bytedance.sdk.dp.proguard.helper.PlatformChecker;

class ModelCompat {

    static boolean needsCompat() {
        return PlatformChecker.isTestBuild() || isSpecialModel();
    }

    private static boolean isSpecialModel() {
        return PlatformChecker.isInternalBuild() && "1707-A01".equals(Build.MODEL.toUpperCase());
    }

}
