package com.bytedance.sdk.dp;

import java.util.Map;

/**
 * Host callbacks of the video card widgets, plus those of the draw page a card opens.
 */
public abstract class IDPVideoCardListener extends IDPDrawListener {

    /** The user clicked a card item; the map describes the item. */
    public void onDPItemClick(Map<String, Object> params) {
    }

    /** The user swiped past the end of the card into the draw page. */
    public void onDPLSwipeEnter() {
    }
}
