package com.bytedance.sdk.dp.proguard.settings;

import org.json.JSONArray;

/**
 * Tells whether this plug-in's version may run: false when the settings the server gave list it as blocked.
 */
public class PluginVersionChecker {
    public static final String PLUGIN_VERSION = "3.5.0.0";

    public static boolean check() {
        JSONArray blocked = DPSettings.getInstance().getBlockedPluginVersions();
        for (int i = 0; blocked != null && i < blocked.length(); i++) {
            if (PLUGIN_VERSION.equals(blocked.optString(i))) {
                return false;
            }
        }
        return true;
    }
}
