package com.bytedance.sdk.dp.host.vod;

import com.bytedance.sdk.dp.proguard.player.PlayerEvent;

/**
 * The owner of a player view hears the events its layers send (full screen entered or left, the
 * control bar shown or hidden).
 */
public interface PlayerLayerListener {

    void onLayerEvent(PlayerEvent event);
}
