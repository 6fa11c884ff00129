/*
 * Base for strategies that decide when to ask a TncConfigRefreshManager to refresh its config:
 * subclasses detect an event and call setFocus with a flag. setClient must run before triggers can
 * take effect.
 */
package com.bytedance.sdk.dp.proguard.strategy;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.provider.AppConfigProvider;
import com.bytedance.sdk.dp.proguard.tnc.TncConfigRefreshManager;

public abstract class BaseStrategy {

    protected AppConfigProvider appInfo;
    protected TncConfigRefreshManager client;

    public BaseStrategy(AppConfigProvider appInfo) {
        this.appInfo = appInfo;
    }

    /**
     * Returns this so the call can be chained onto construction.
     */
    public BaseStrategy setClient(TncConfigRefreshManager client) {
        this.client = (TncConfigRefreshManager) ZeusTransformUtils.wrapperContextForParams(client, TncConfigRefreshManager.class, "com.byted.dpsdksp");
        return this;
    }

    /**
     * Does nothing until setClient has stored a client, so triggers fired earlier are lost.
     */
    public void setFocus(boolean focus) {
        if (client != null) {
            client.refreshConfig(focus);
        }
    }


}
