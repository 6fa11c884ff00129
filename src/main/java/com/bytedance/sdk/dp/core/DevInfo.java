package com.bytedance.sdk.dp.core;

import com.bytedance.sdk.dp.DPSdkConfig;
import com.bytedance.sdk.dp.DPUser;
import com.bytedance.sdk.dp.IDPPrivacyController;
import com.bytedance.sdk.dp.IDPToastController;

/**
 * The SDK's process-wide settings: partner, secure key and app id from the config file, the host's
 * start-up options from DPSdkConfig (all set by InitHelperBase at init), and the host's logged-in
 * user reported through notifyUserInfo.
 */
public class DevInfo {

    public static volatile String sPartner;
    public static volatile String sSecureKey;
    public static volatile String sAppId;
    public static volatile boolean sIsDebug;
    public static volatile DPSdkConfig.InitListener sInitListener;
    public static volatile IDPPrivacyController sPrivacyController;
    public static volatile int sImageCacheSize;
    public static volatile DPSdkConfig.LiveConfig sLiveConfig;
    public static volatile IDPToastController sToastController;
    public static volatile String sOldPartner;
    public static volatile String sOldUUID;
    public static volatile String sContentUUID;
    public static volatile boolean sDisableABTest;
    public static volatile DPSdkConfig.LuckConfig sLuckConfig;
    public static volatile DPUser sLuckUser;
}
