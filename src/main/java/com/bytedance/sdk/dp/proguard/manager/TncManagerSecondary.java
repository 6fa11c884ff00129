package com.bytedance.sdk.dp.proguard.manager;

import android.os.SystemClock;

import com.bytedance.sdk.dp.proguard.core.TncManager;
import com.bytedance.sdk.dp.proguard.model.HostConfig;

/**
 * TNC in the app's other processes: fetches nothing and reads the config the main process
 * stored, again at most every 3 minutes.
 */
public class TncManagerSecondary extends TncManager {

    private static final long RELOAD_INTERVAL_MS = 180 * 1000;

    private long loadedAt;

    @Override
    protected void onSetup() {
        loadedAt = SystemClock.elapsedRealtime();
    }

    @Override
    protected HostConfig currentConfig() {
        long now = SystemClock.elapsedRealtime();
        if (now - loadedAt > RELOAD_INTERVAL_MS) {
            loadedAt = now;
            HostConfig stored = loadStoredConfig();
            if (stored != null) {
                hostConfig = stored;
            }
        }
        return hostConfig;
    }
}
