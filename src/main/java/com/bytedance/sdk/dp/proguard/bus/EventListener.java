package com.bytedance.sdk.dp.proguard.bus;

/**
 * Receives the events posted on the {@link EventBus}, always on the main thread.
 */
public interface EventListener {

    void onEvent(Event event);
}
