package com.bytedance.sdk.dp.proguard.event;

import com.bytedance.sdk.dp.proguard.bus.Event;

/**
 * Hides or shows the ad frame of the draw cell at a position, e.g. while a panel covers it.
 */
public class VisibilityEvent extends Event {

    private final int position;
    private final boolean hidden;

    public VisibilityEvent(int position, boolean hidden) {
        this.position = position;
        this.hidden = hidden;
    }

    public int getPosition() {
        return position;
    }

    public boolean isHidden() {
        return hidden;
    }
}
