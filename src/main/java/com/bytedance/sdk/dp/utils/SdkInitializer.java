package com.bytedance.sdk.dp.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.sdk.dp.DPSdkConfig;
import com.bytedance.sdk.dp.core.DevInfo;
import com.bytedance.sdk.dp.proguard.config.InnerConfig;

/**
 * The plug-in's media start, device facts the requests carry, and the check that the SDK's config is in place
 * before a request is signed.
 */
public class SdkInitializer {

    /**
     * The plug-in's media start: keeps the context and makes sure the config's values are in place
     * before the first request.
     */
    public static void init(Context context, DPSdkConfig config) {
        if (context != null && InnerManager.getContext() == null) {
            InnerManager.setContext(context);
        }
        ensureInitialized();
        LG.d("SdkInitializer", "media init, debug = " + (config != null && config.isDebug()));
    }

    /** The first token result ends init for the host. */
    public static void setTokenResult(boolean result) {
        SdkInitNotifier.getInstance().notifyInitEnd(result);
    }

    /** Takes partner, key and app id from the parsed config file when init has not set them yet. */
    public static void ensureInitialized() {
        InnerConfig.Config config = InnerConfig.getInstance().getConfig();
        if (config == null) {
            return;
        }
        if (TextUtils.isEmpty(DevInfo.sSecureKey)) {
            DevInfo.sSecureKey = config.secureKey;
            SecureKeyStore.setSecureKey(config.secureKey);
        }
        if (TextUtils.isEmpty(DevInfo.sPartner)) {
            DevInfo.sPartner = config.partner;
        }
        if (TextUtils.isEmpty(DevInfo.sAppId)) {
            DevInfo.sAppId = config.appId;
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** 1 for a tablet (a large screen), 0 for a phone. */
    public static int getDeviceType(Context context) {
        if (context == null) {
            return 0;
        }
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 1 : 0;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
