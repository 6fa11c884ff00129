package com.bytedance.sdk.dp.proguard.event;

import com.bytedance.sdk.dp.proguard.bus.Event;

/**
 * The draw feed moved to another page.
 */
public class PageEvent extends Event {
}
