package com.bytedance.sdk.dp.proguard.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.bytedance.sdk.dp.utils.NetworkUtils;

/**
 * TNC's look-ups of the platform: whether a network is connected, and the app's content
 * providers.
 */
public class NetworkUtils2 {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isActive(context);
    }

    /**
     * The content providers the app declares, or null when they cannot be read.
     */
    public static ProviderInfo[] getProviders(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
            return info.providers;
        } catch (Throwable e) {
            return null;
        }
    }
}
