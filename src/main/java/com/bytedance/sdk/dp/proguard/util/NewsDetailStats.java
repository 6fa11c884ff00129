package com.bytedance.sdk.dp.proguard.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.util.List;

/**
 * Tells whether the current process is the app's main process (its name is the package name),
 * the one that fetches TNC's config; other processes read what it stored.
 */
public class NewsDetailStats {

    public static boolean isSupported(Context context) {
        String name = processName(context);
        // An unknown process name is taken as the main process, so the config is still fetched.
        return TextUtils.isEmpty(name) || name.equals(context.getPackageName());
    }

    private static String processName(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            String name = Application.getProcessName();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        } catch (Throwable ignore) {
        }
        return null;
    }
}
