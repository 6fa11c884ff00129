package com.bytedance.sdk.dp.proguard.manager;

import com.bytedance.sdk.dp.proguard.core.TncManager;
import com.bytedance.sdk.dp.proguard.listener.ConfigListener;
import com.bytedance.sdk.dp.proguard.strategy.InitializeStrategy;
import com.bytedance.sdk.dp.proguard.strategy.TimerStrategy;
import com.bytedance.sdk.dp.proguard.tnc.TncConfigRefreshManager;

import org.json.JSONObject;

/**
 * TNC in the app's main process: fetches the domain config from the config servers at start, on
 * the timer, on return from the background and when the error or header strategies call for it,
 * and stores each config it gets.
 */
public class TncManagerPrimary extends TncManager {

    private TncConfigRefreshManager refreshManager;

    @Override
    protected void onSetup() {
        refreshManager = new TncConfigRefreshManager(appConfig).setListener(new ConfigListener() {
            @Override
            public void onConfigUpdate(JSONObject json) {
                applyConfig(json);
            }
        });
        netErrorStrategy.setClient(refreshManager);
        netHeaderStrategy.setClient(refreshManager);
        new TimerStrategy(appConfig).setClient(refreshManager);
        new InitializeStrategy(appConfig).setClient(refreshManager);
    }
}
