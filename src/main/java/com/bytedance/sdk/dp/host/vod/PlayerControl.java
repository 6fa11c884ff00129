package com.bytedance.sdk.dp.host.vod;

import com.bytedance.sdk.dp.proguard.player.PlayerEvent;

/**
 * What a layer may do with the player it is bound to: read the play state and position, start,
 * pause and seek, and send an event to the other layers and the player's owner.
 */
public interface PlayerControl {

    boolean isPlaying();

    void start();

    void pause();

    /**
     * Milliseconds from the start.
     */
    void seekTo(long position);

    /**
     * Milliseconds; 0 while unknown.
     */
    long getDuration();

    /**
     * Milliseconds from the start.
     */
    long getCurrentPosition();

    /**
     * 0 to 100.
     */
    int getBufferedPercentage();

    void sendEvent(PlayerEvent event);
}
