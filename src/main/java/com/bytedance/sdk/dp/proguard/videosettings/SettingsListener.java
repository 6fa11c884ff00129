/*
 * Receives the current settings JSON when registered and on each update.
 */
package com.bytedance.sdk.dp.proguard.videosettings;

import org.json.JSONObject;

public interface SettingsListener {
    void onUpdated(JSONObject json);
}
