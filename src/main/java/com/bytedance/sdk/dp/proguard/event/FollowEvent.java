package com.bytedance.sdk.dp.proguard.event;

import com.bytedance.sdk.dp.proguard.bus.Event;

/**
 * The follow list of the current user changed, so feeds that depend on it reload.
 */
public class FollowEvent extends Event {
}
