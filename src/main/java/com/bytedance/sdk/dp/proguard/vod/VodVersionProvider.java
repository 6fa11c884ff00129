package com.bytedance.sdk.dp.proguard.vod;

import com.ss.ttvideoengine.TTVideoEngine;

/**
 * The video engine's version, which requests carry as vod_version.
 */
public class VodVersionProvider {
    public static String getVersion() {
        return TTVideoEngine.getSDKVersion();
    }
}
