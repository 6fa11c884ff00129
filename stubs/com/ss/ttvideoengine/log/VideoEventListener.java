// Stand-in for outside code: the video engine's event-log listener (com.ss.ttvideoengine.log.VideoEventListener),
// a plain stand-in that lets the project's code run.
package com.ss.ttvideoengine.log;

/**
 * Told when play events are waiting in {@link VideoEventManager}; {@code onEventV2} carries events in
 * the newer text form (the stand-in engine queues only the first form).
 */
public interface VideoEventListener {
    void onEvent();

    void onEventV2(String events);
}
