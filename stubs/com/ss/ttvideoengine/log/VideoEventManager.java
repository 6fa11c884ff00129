// Stand-in for outside code: the video engine's event-log queue (com.ss.ttvideoengine.log.VideoEventManager),
// a plain stand-in that lets the project's code run.
package com.ss.ttvideoengine.log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Queues the play events engines log (one per played video) and tells the listener each time one is
 * added; the listener takes them with {@link #popAllEvents}.
 */
public class VideoEventManager {
    public static final VideoEventManager instance = new VideoEventManager();

    private JSONArray events = new JSONArray();
    private VideoEventListener listener;

    private VideoEventManager() {
    }

    public synchronized void setListener(VideoEventListener listener) {
        this.listener = listener;
    }

    /**
     * Adds one event and tells the listener, if any.
     */
    public void addEvent(JSONObject event) {
        VideoEventListener l;
        synchronized (this) {
            events.put(event);
            l = listener;
        }
        if (l != null) {
            l.onEvent();
        }
    }

    /**
     * The queued events, oldest first; the queue is then empty.
     */
    public synchronized JSONArray popAllEvents() {
        JSONArray out = events;
        events = new JSONArray();
        return out;
    }
}
