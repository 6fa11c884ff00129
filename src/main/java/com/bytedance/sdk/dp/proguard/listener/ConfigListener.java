package com.bytedance.sdk.dp.proguard.listener;

import org.json.JSONObject;

/**
 * Told of each domain config fetched from a config server.
 */
public interface ConfigListener {

    void onConfigUpdate(JSONObject json);
}
