package com.bytedance.sdk.dp.proguard.event;

import com.bytedance.sdk.dp.proguard.bus.Event;

/**
 * The user's lists changed on the server (e.g. invalid liked videos were cleared), so the home page
 * loads its counts again.
 */
public class HomeRefreshEvent extends Event {
}
