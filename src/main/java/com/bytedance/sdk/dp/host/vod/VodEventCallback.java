/*
 * Single-method listener that receives each PlayerEvent through onEvent.
 */
package com.bytedance.sdk.dp.host.vod;

import com.bytedance.sdk.dp.proguard.player.PlayerEvent;

public interface VodEventCallback {
    void onEvent(PlayerEvent event);
}
