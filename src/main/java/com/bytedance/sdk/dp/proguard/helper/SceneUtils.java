/*
 * Reads a scene's item list from DPSettings and picks from it: all enabled entries, the first
 * preferred entry's value, or the first backup entry's value. Each lookup queries the settings
 * again, and null entries are skipped.
 */
package com.bytedance.sdk.dp.proguard.helper;

import android.text.TextUtils;

import com.bytedance.sdk.dp.proguard.model.SceneConfig.ItemEntry;
import com.bytedance.sdk.dp.proguard.settings.DPSettings;

import java.util.ArrayList;
import java.util.List;

public class SceneUtils {

    public static List<ItemEntry> getEnabledItems(String scene) {
        // Always returns a new list, empty when the scene has no items, so callers need no null
        // check.
        List<ItemEntry> items = new ArrayList<>();
        List<ItemEntry> settings = DPSettings.getInstance().getItems(scene);
        if (settings == null || settings.isEmpty()) {
            return items;
        }
        for (ItemEntry entry : settings) {
            if (entry != null) {
                if (entry.isEnabled()) {
                    items.add(entry);
                }
            }
        }
        return items;
    }

    public static String findPreferredValue(String scene) {
        // A null or empty scene skips the lookup and returns null, whereas getEnabledItems passes
        // any scene straight to the settings.
        if (!TextUtils.isEmpty(scene)) {
            List<ItemEntry> settings = DPSettings.getInstance().getItems(scene);
            if (settings == null || settings.isEmpty()) {
                return null;
            }
            // The first preferred entry ends the search even when its value is null.
            for (ItemEntry entry : settings) {
                if (entry != null && entry.isPreferred()) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    public static String findBackupValue(String scene) {
        if (!TextUtils.isEmpty(scene)) {
            List<ItemEntry> settings = DPSettings.getInstance().getItems(scene);
            if (settings == null || settings.isEmpty()) {
                return null;
            }
            for (ItemEntry entry : settings) {
                // Same first-match rule as findPreferredValue, using the backup flag instead.
                if (entry != null && entry.isBackup()) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    /**
     * The content category the settings give the host scene: its preferred entry, else its backup
     * entry; null when the scene has none configured.
     */
    public static String getCategory(String scene) {
        String category = findPreferredValue(scene);
        // A preferred entry whose value is null also falls through to the backup value.
        return category != null ? category : findBackupValue(scene);
    }
}
