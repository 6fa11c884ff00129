package com.bytedance.sdk.dp.proguard.debug;

import com.bytedance.sdk.dp.core.DevInfo;
import com.bytedance.sdk.dp.utils.LG;

/**
 * Whether the SDK runs in debug mode: the host asked for it in DPSdkConfig, or debug logging is on.
 * Debug-only output (such as the upload trace) checks it.
 */
public class DebugConfig {

    public static final DebugConfig instance = new DebugConfig();

    private DebugConfig() {
    }

    public boolean isDebug() {
        return DevInfo.sIsDebug || LG.DEBUG;
    }
}
