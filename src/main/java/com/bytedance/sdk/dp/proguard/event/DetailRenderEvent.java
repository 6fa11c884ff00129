package com.bytedance.sdk.dp.proguard.event;

import com.bytedance.sdk.dp.proguard.bus.Event;

/**
 * A news detail page's content has been drawn, so a picture of it can be taken.
 */
public class DetailRenderEvent extends Event {
}
