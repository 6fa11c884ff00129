package com.bytedance.sdk.dp.proguard.settingscore;

/**
 * Told by {@link SettingsStore} when its settings change: {@code what} is
 * {@link SettingsStore#NOTIFY_UPDATED} for new settings from the server.
 */
public interface SettingsNotifyListener {
    void oNotify(int what);
}
