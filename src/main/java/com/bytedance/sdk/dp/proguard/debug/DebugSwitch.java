package com.bytedance.sdk.dp.proguard.debug;

import android.content.pm.ApplicationInfo;
import android.view.View;

import com.bytedance.sdk.dp.utils.LG;

/**
 * Tells whether debug-only views (state read-outs, indexes) are shown: only when debug logging is
 * on and the app that shows the view is a debuggable build.
 */
public final class DebugSwitch {

    private DebugSwitch() {
    }

    public static boolean isEnabled(View view) {
        if (!LG.DEBUG || view == null) {
            return false;
        }
        ApplicationInfo info = view.getContext().getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
