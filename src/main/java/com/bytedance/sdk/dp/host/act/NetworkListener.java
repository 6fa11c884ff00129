package com.bytedance.sdk.dp.host.act;

/**
 * Told by {@link NetworkMonitor} when the network changes, on the main thread, with the type before
 * and after (the {@code NetworkUtils.TYPE_*} values; {@code TYPE_NONE} when offline).
 */
public interface NetworkListener {

    void onNetworkChanged(int oldType, int newType);
}
