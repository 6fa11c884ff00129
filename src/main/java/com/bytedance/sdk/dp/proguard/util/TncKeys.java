/*
 * Holds TncLog's debug switch and the probe-state preferences name.
 */
package com.bytedance.sdk.dp.proguard.util;

public class TncKeys {

    public static volatile boolean debugEnabled = false;

    public static String tncConfigKey(String appId) {
        return "adnet_tnc_config_" + appId;
    }


}
