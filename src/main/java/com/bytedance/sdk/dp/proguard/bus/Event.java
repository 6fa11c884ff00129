package com.bytedance.sdk.dp.proguard.bus;

/**
 * Base of every message sent over the {@link EventBus}. Subclasses carry the data; {@link #send()}
 * hands the event to the shared bus.
 */
public abstract class Event {

    /**
     * Sends this event to every listener registered on the shared bus.
     */
    public void send() {
        EventBus.getInstance().post(this);
    }
}
