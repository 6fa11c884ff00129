package com.bytedance.sdk.dp.proguard.player;

/**
 * A change of the player view's own state that its layers follow; type 13: the user tapped the
 * video, which shows or hides the control bar.
 */
public class StateEvent extends PlayerEvent {

    private StateEvent(int type) {
        super(type);
    }

    public static StateEvent obtain(int type) {
        return new StateEvent(type);
    }
}
