package com.bytedance.sdk.dp.proguard.live;

import android.content.Context;

import com.bytedance.sdk.dp.DPSdkConfig;
import com.bytedance.sdk.dp.IDPWidgetFactory;

/**
 * The live entrance: set up with the host's live settings, told when the token is ready, and asked
 * for the entrance view the host shows.
 */
public interface LiveEntranceService {

    void init(DPSdkConfig.LiveConfig liveConfig, Context context);

    void onTokenReady();

    /** Hands the entrance view, or why there is none, to the callback. */
    void createEntrance(Context context, IDPWidgetFactory.ILiveEntranceCallback callback);
}
