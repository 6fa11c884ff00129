package com.bytedance.sdk.dp;

import java.util.Map;

/**
 * Host callbacks of the grid and double-feed widgets, plus those of the draw page a grid item opens.
 */
public abstract class IDPGridListener extends IDPDrawListener {

    /** The user clicked a grid item; the map describes the item. */
    public void onDPGridItemClick(Map<String, Object> params) {
    }
}
