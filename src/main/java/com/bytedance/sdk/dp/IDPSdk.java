package com.bytedance.sdk.dp;

import android.content.Context;

/**
 * Entry point the host calls to start the SDK and to ask whether start-up succeeded.
 */
public interface IDPSdk {

    /**
     * Starts the SDK.
     *
     * @param context    any context of the host app
     * @param configPath path of the SDK config file (site id, partner, secure key, app id)
     * @param config     start-up options; null means the defaults of {@link DPSdkConfig.Builder}
     */
    void initDp(Context context, String configPath, DPSdkConfig config);

    /**
     * @return true once start-up has finished successfully
     */
    boolean isInitSuccess();
}
