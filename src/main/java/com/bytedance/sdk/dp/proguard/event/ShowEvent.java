package com.bytedance.sdk.dp.proguard.event;

import com.bytedance.sdk.dp.proguard.bus.Event;

/**
 * A page hosting feed widgets became visible; listeners recompute their category.
 */
public class ShowEvent extends Event {
}
