package com.bytedance.sdk.dp.proguard.tnc;

import android.content.Context;

import java.util.Map;

/**
 * A key-value store for TNC's config, readable from every process of the app.
 */
public interface TncProvider {

    String getProviderString(Context context, String key, String defValue);

    void saveMapToProvider(Context context, Map<String, ?> map);
}
