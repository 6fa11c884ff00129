package com.bytedance.sdk.dp.host.vod;

import com.bytedance.sdk.dp.proguard.player.PlayerEvent;

/**
 * Receives a player's life: its events, prepared, started (rendering), errors, completion, the
 * video size, buffering (percent of the video) and the play position (milliseconds) as it moves.
 */
public interface VodBaseView {

    void onEvent(PlayerEvent event);

    void onPrepared();

    void onStart();

    void onError(int what, String msg, Throwable error);

    void onCompletion();

    void onVideoSizeChanged(int width, int height);

    void onBufferUpdate(int bufferPercentage, int totalPercentage);

    void onProgress(long progress);
}
