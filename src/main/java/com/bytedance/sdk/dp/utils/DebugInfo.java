package com.bytedance.sdk.dp.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.bytedance.sdk.dp.plugin.DPSdkPluginHelper;
import com.bytedance.sdk.dp.proguard.config.InnerConfig;

/**
 * Builds a text report of the app, the device and the parsed config file, appended to init error messages so a
 * bad config can be diagnosed from the message alone.
 */
public class DebugInfo {

    public static String collect() {
        StringBuilder sb = new StringBuilder();
        Context context = InnerManager.getContext();
        String pkg = context == null ? null : context.getPackageName();
        sb.append("package_name = ").append(pkg).append('\n');
        if (context != null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
                sb.append("app_version = ").append(info.versionName).append('\n');
            } catch (Exception e) {
                sb.append("app_version = unknown (").append(e.getClass().getSimpleName()).append(")\n");
            }
        }
        sb.append("plugin_package = ").append(DPSdkPluginHelper.getPackageName()).append('\n');
        sb.append("os_version = ").append(Build.VERSION.RELEASE).append(" (api ").append(Build.VERSION.SDK_INT).append(")\n");
        sb.append("device = ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
        sb.append("config_path = ").append(InnerConfig.getInstance().getConfigPath()).append('\n');
        sb.append("config = ").append(InnerConfig.getInstance().getConfig());
        return sb.toString();
    }
}
