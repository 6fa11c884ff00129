package com.bytedance.sdk.dp.proguard.provider;

import android.content.Context;
import android.location.Address;

import com.bytedance.sdk.dp.proguard.tnc.TncProvider;

/**
 * What TNC needs to know about the app: its context, the servers the domain config comes from,
 * the values sent with that request, and where the config is kept.
 */
public interface AppConfigProvider {

    Context getContext();

    /** Host[:port] of each config server, tried in order. */
    String[] getConfigServers();

    /** The device's last known address, or null. */
    Address getLocationAddress(Context context);

    /** True when the app is an SDK inside a host (the ids are then sent as sdk_app_id/sdk_version). */
    boolean isSdkMode();

    String getAppId();

    String getVersion();

    String getChannel();

    String getCustomInfo();

    /** Where the fetched config is stored. */
    TncProvider getConfigStorage();
}
