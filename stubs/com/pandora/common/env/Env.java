// Stand-in for outside code: the video SDK's shared environment (com.pandora.common.env.Env), a plain
// stand-in that lets the project's code run.
package com.pandora.common.env;

import android.content.Context;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.IDataObserver;
import com.bytedance.sdk.dp.proguard.device.DeviceIdCallback;

/**
 * Holds the app's environment for the video SDK. The values are asked of the registered
 * {@link SdkContextEnv} each time they are read, so they may become known after set-up; before
 * set-up every value is null. The analytics client gives the analytics SDK's device id.
 */
public final class Env {

    /**
     * What the app tells the video SDK about itself.
     */
    public interface SdkContextEnv {
        Context getApplicationContext();

        Thread.UncaughtExceptionHandler getUncaughtExceptionHandler();

        String getAppID();

        String getAppName();

        String getAppRegion();

        String getLicenseDir();

        String getLicenseFileName();
    }

    /**
     * The analytics client: {@code a()} gives the device id ("" while unknown), {@code a(callback)}
     * tells the callback the id, at once if known, else once the analytics SDK has started.
     */
    public static final class AppLogClient {
        AppLogClient() {
        }

        public String a() {
            return AppLog.getDid();
        }

        public void a(final DeviceIdCallback callback) {
            AppLog.addDataObserver(new IDataObserver() {
                private boolean told;

                @Override
                public void onIdLoaded(String did, String iid, String ssid) {
                    if (!told && did != null && !did.isEmpty()) {
                        told = true;
                        callback.onDeviceIdLoaded(did);
                    }
                }
            });
        }
    }

    private static volatile SdkContextEnv sEnv;
    private static final AppLogClient sAppLogClient = new AppLogClient();

    private Env() {
    }

    public static void setupSDKEnv(SdkContextEnv env) {
        sEnv = env;
    }

    public static Context getApplicationContext() {
        SdkContextEnv env = sEnv;
        return env == null ? null : env.getApplicationContext();
    }

    public static String getAppID() {
        SdkContextEnv env = sEnv;
        return env == null ? null : env.getAppID();
    }

    public static String getAppName() {
        SdkContextEnv env = sEnv;
        return env == null ? null : env.getAppName();
    }

    public static String getAppRegion() {
        SdkContextEnv env = sEnv;
        return env == null ? null : env.getAppRegion();
    }

    public static AppLogClient getAppLogClient() {
        return sAppLogClient;
    }
}
