package com.bytedance.sdk.dp.proguard.init;

import android.content.Context;

import com.bytedance.sdk.dp.DPSdkConfig;

/**
 * The service that runs the SDK's init once all services are registered.
 */
public interface InitService {

    /** Runs init with the config file at configPath and the host's config. */
    void init2(Context context, String configPath, DPSdkConfig config);
}
