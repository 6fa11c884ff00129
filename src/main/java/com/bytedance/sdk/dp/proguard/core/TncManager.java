package com.bytedance.sdk.dp.proguard.core;

import android.text.TextUtils;

import com.bytedance.sdk.adtnc.sdk.bean.TNCRequest;
import com.bytedance.sdk.adtnc.sdk.bean.TNCResponse;
import com.bytedance.sdk.dp.proguard.depend.TncDepend;
import com.bytedance.sdk.dp.proguard.model.HostConfig;
import com.bytedance.sdk.dp.proguard.provider.AppConfigProvider;
import com.bytedance.sdk.dp.proguard.strategy.NetErrorStrategy;
import com.bytedance.sdk.dp.proguard.strategy.NetHeaderStrategy;
import com.bytedance.sdk.dp.proguard.tnc.TncReplaceManager;
import com.bytedance.sdk.dp.proguard.util.TncConfigStore;
import com.bytedance.sdk.dp.proguard.util.TncLog;

import java.net.URL;

import org.json.JSONObject;

/**
 * TNC for one registration: holds the current domain config, rewrites request URLs by its host
 * replacement map, and feeds each request's outcome to the replacement error counts and to the
 * strategies that decide when the config is fetched again. How the config arrives is up to the
 * subclass.
 */
public abstract class TncManager {

    protected TncDepend depend;
    protected AppConfigProvider appConfig;
    protected volatile HostConfig hostConfig;
    protected final TncReplaceManager replaceManager = new TncReplaceManager();
    protected NetErrorStrategy netErrorStrategy;
    protected NetHeaderStrategy netHeaderStrategy;

    public void setup(TncDepend depend) {
        this.depend = depend;
        this.appConfig = depend.getConfig();
        this.hostConfig = loadStoredConfig();
        this.netErrorStrategy = new NetErrorStrategy(appConfig);
        this.netHeaderStrategy = new NetHeaderStrategy(appConfig);
        onSetup();
    }

    /**
     * Starts whatever keeps the config current.
     */
    protected abstract void onSetup();

    /**
     * The config to apply now.
     */
    protected HostConfig currentConfig() {
        return hostConfig;
    }

    public String filter(String url) {
        return replaceManager.filterUrl(url, currentConfig());
    }

    public void handleResponse(TNCRequest request, TNCResponse response) {
        HostConfig config = currentConfig();
        URL url = parse(request);
        if (config == null || url == null || response == null) {
            return;
        }
        netHeaderStrategy.handleTncProbe(response, config);
        netErrorStrategy.onResponse(response.getHttpCode(), url.getHost(), url.getPath(), config);
        // The replacement counts are keyed by the replacement value, which may carry a port.
        if (response.isHttpRespCodeOk()) {
            replaceManager.onNetSuccess(url.getAuthority());
        } else {
            replaceManager.onNetError(url.getAuthority(), config);
        }
    }

    public void handleError(TNCRequest request, Throwable error) {
        HostConfig config = currentConfig();
        URL url = parse(request);
        if (config == null || url == null) {
            return;
        }
        netErrorStrategy.onError(url.getHost(), url.getPath(), config);
        replaceManager.onNetError(url.getAuthority(), config);
    }

    /**
     * Takes the "data" object of a fetched get_domains answer as the config and stores it for the
     * next start and for the other processes.
     */
    protected void applyConfig(JSONObject answer) {
        JSONObject data = answer == null ? null : answer.optJSONObject("data");
        if (data == null) {
            TncLog.logError("TncManager", "applyConfig", "answer without data");
            return;
        }
        hostConfig = HostConfig.parse(data);
        replaceManager.reset();
        TncConfigStore.saveConfig(appConfig, 1, data.toString());
        TncLog.logError("TncManager", "applyConfig", "config applied", hostConfig.hostReplaceMap);
    }

    /**
     * The config stored by an earlier fetch, or null when there is none.
     */
    protected HostConfig loadStoredConfig() {
        String stored = TncConfigStore.getConfig(appConfig, 1);
        if (TextUtils.isEmpty(stored)) {
            return null;
        }
        try {
            return HostConfig.parse(new JSONObject(stored));
        } catch (Exception e) {
            TncLog.logError("TncManager", "loadStoredConfig", "bad stored config", e);
            return null;
        }
    }

    private static URL parse(TNCRequest request) {
        try {
            return request == null ? null : new URL(request.getUrl());
        } catch (Exception e) {
            return null;
        }
    }
}
