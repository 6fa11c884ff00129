package com.bytedance.sdk.dp.host.vod;

/**
 * A player listener in the terms of a page that follows one video: prepared, started (first frame
 * shown), its play status changing ({@link #STATUS_PAUSED} when the player was paused while
 * playing, {@link #STATUS_PLAYING} when it plays on after that, with the position in ms), the
 * position, errors, completion and engine info.
 */
public abstract class VideoListener implements PlayerListener {

    public static final int STATUS_PLAYING = -41;
    public static final int STATUS_PAUSED = -42;

    public abstract void onPrepare();

    public abstract void onStart();

    public abstract void onStatusChanged(int status, int position);

    public abstract void onComplete();

    @Override
    public final void onPrepared() {
        onPrepare();
    }

    @Override
    public final void onRenderStart() {
        onStart();
    }

    @Override
    public final void onCompletion() {
        onComplete();
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
    }
}
