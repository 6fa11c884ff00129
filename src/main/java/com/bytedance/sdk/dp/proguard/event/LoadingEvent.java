package com.bytedance.sdk.dp.proguard.event;

import com.bytedance.sdk.dp.proguard.bus.Event;

/**
 * Content is ready, so a waiting loading view can hide.
 */
public class LoadingEvent extends Event {
}
