package com.bytedance.sdk.dp.proguard.util;

import com.bytedance.sdk.dp.proguard.provider.AppConfigProvider;

/**
 * TNC's process-wide settings: the app config of the latest registration.
 */
public class TncSettings {

    public static volatile AppConfigProvider config;
}
