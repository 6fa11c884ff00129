package com.bytedance.sdk.dp.proguard.event;

import com.bytedance.sdk.dp.proguard.bus.Event;

/**
 * Says that the content behind a list changed elsewhere, so the list is to be loaded again.
 */
public class DataChangeEvent extends Event {
}
