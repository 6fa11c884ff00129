package com.bytedance.sdk.dp.proguard.strategy;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.client.TncClient;
import com.bytedance.sdk.dp.proguard.provider.AppConfigProvider;

public abstract class BaseStrategy {

    protected AppConfigProvider appInfo;
    protected TncClient client;

    public BaseStrategy(AppConfigProvider appInfo) {
        this.appInfo = appInfo;
    }

    /**
     * Returns this so the call can be chained onto a constructor.
     */
    public BaseStrategy setClient(TncClient client) {
        this.client = (TncClient) ZeusTransformUtils.wrapperContextForParams(client, TncClient.class, "com.byted.dpsdksp");
        return this;
    }

    /**
     * Does nothing until setClient has run; the flag goes straight to triggerRefresh.
     */
    public void setFocus(boolean focus) {
        if (client != null) {
            client.triggerRefresh(focus);
        }
    }


}
