package com.bytedance.sdk.dp.proguard.player;

/**
 * An event passed between a player view and its layers, told apart by its type: 21/22 the bottom
 * bar was shown/hidden, 31/32 full screen was entered/left, 5001 the host asks to leave full
 * screen.
 */
public class PlayerEvent {

    private final int type;

    protected PlayerEvent(int type) {
        this.type = type;
    }

    public static PlayerEvent obtain(int type) {
        return new PlayerEvent(type);
    }

    public int getType() {
        return type;
    }
}
