package com.bytedance.sdk.dp.proguard.event;

import com.bytedance.sdk.dp.proguard.bus.Event;

/**
 * The user asked, from an empty follow feed, to go and find authors to follow.
 */
public class FollowNoDataEvent extends Event {
}
