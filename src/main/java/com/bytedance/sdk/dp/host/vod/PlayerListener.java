package com.bytedance.sdk.dp.host.vod;

/**
 * Told what a player does, on the main thread: prepared, first frame rendered, video size, errors,
 * completion, engine info (what, extra) and the play position in milliseconds as it moves.
 */
public interface PlayerListener {

    void onPrepared();

    void onRenderStart();

    void onVideoSizeChanged(int width, int height);

    void onError(int code, String message, Throwable error);

    void onCompletion();

    void onInfo(int what, int extra);

    void onProgress(long progress);
}
