package com.bytedance.sdk.dp.proguard.event;

import com.bytedance.sdk.dp.proguard.bus.Event;

/**
 * A user action that changes the counts of the user's home page: a video liked or unliked, an
 * author followed or unfollowed. The home page adjusts its tab counts by it.
 */
public class EventTracker extends Event {

    /**
     * The kind of action.
     */
    public enum Action {
        LIKE,
        UN_LIKE,
        FOLLOW,
        UN_FOLLOW
    }

    private Action actionType;

    public static EventTracker obtain() {
        return new EventTracker();
    }

    public EventTracker setType(Action actionType) {
        this.actionType = actionType;
        return this;
    }

    public Action getActionType() {
        return actionType;
    }
}
