// Stand-in for outside code: the video engine's player listener (com.ss.ttvideoengine.VideoEngineListener),
// a plain stand-in that lets the project's code run.
package com.ss.ttvideoengine;

import com.ss.ttvideoengine.utils.Error;

/**
 * Told the play state of a {@link TTVideoEngine}, on the main thread.
 */
public interface VideoEngineListener {
    /** {@code playbackState} is one of {@code TTVideoEngine.PLAYBACK_STATE_*}. */
    void onPlaybackStateChanged(TTVideoEngine engine, int playbackState);

    /** {@code loadState} is one of {@code TTVideoEngine.LOAD_STATE_*}. */
    void onLoadStateChanged(TTVideoEngine engine, int loadState);

    void onVideoSizeChanged(TTVideoEngine engine, int width, int height);

    void onBufferingUpdate(TTVideoEngine engine, int percent);

    void onPrepare(TTVideoEngine engine);

    void onPrepared(TTVideoEngine engine);

    void onRenderStart(TTVideoEngine engine);

    void onCompletion(TTVideoEngine engine);

    void onError(Error error);
}
