package com.bytedance.sdk.dp.proguard.depend;

import android.content.Context;

import com.bytedance.sdk.dp.proguard.provider.AppConfigProvider;

/**
 * One registration with TNC: the id its requests are filtered under, its context and its app
 * config.
 */
public interface TncDepend {

    String getId();

    Context getContext();

    AppConfigProvider getConfig();
}
