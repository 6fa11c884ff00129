package com.bytedance.sdk.dp.proguard.live;

import android.content.Context;

import com.bytedance.sdk.dp.DPSdkConfig;
import com.bytedance.sdk.dp.IDPLiveService;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.bytedance.sdk.dp.utils.LG;

/**
 * The built-in live service, used when the live plug-in is not loaded. It keeps the live settings
 * and the token state; as there is no live content without the plug-in, every entrance request is
 * answered with {@link #ERROR_NO_LIVE}.
 */
public class LiveEntranceServiceImpl implements LiveEntranceService, IDPLiveService {

    /** Error code given to entrance callbacks: the live plug-in is not loaded. */
    public static final int ERROR_NO_LIVE = -1;

    private static final String TAG = "LiveEntranceServiceImpl";

    private volatile DPSdkConfig.LiveConfig liveConfig;
    private volatile boolean tokenReady;

    @Override
    public void init(DPSdkConfig.LiveConfig liveConfig, Context context) {
        this.liveConfig = liveConfig;
        LG.d(TAG, "no live plugin loaded, live config kept: " + (liveConfig != null));
    }

    @Override
    public void onTokenReady() {
        tokenReady = true;
    }

    @Override
    public void createEntrance(Context context, IDPWidgetFactory.ILiveEntranceCallback callback) {
        LG.d(TAG, "live entrance asked, token ready = " + tokenReady);
        if (callback != null) {
            callback.onError(ERROR_NO_LIVE, "live plugin not loaded");
        }
    }
}
