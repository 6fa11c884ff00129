package com.bytedance.sdk.dp.proguard.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings' map of a host scene to its feed categories: each entry a category
 * ({@code value}), whether it is on, the preferred one and the one to fall back to.
 */
public final class SceneConfig {

    private SceneConfig() {
    }

    /**
     * Reads {@code [{"value": "...", "enabled": true, "preferred": true, "backup": false}, ...]};
     * empty for null.
     */
    public static List<ItemEntry> parseItems(JSONArray array) {
        List<ItemEntry> items = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    items.add(new ItemEntry(json.optString("value", null), json.optBoolean("enabled", true),
                            json.optBoolean("preferred"), json.optBoolean("backup")));
                }
            }
        }
        return items;
    }

    /**
     * One category of a scene.
     */
    public static final class ItemEntry {
        private final String value;
        private final boolean enabled;
        private final boolean preferred;
        private final boolean backup;

        ItemEntry(String value, boolean enabled, boolean preferred, boolean backup) {
            this.value = value;
            this.enabled = enabled;
            this.preferred = preferred;
            this.backup = backup;
        }

        public String getValue() {
            return value;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isPreferred() {
            return preferred;
        }

        public boolean isBackup() {
            return backup;
        }
    }
}
