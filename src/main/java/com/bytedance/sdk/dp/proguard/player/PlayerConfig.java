package com.bytedance.sdk.dp.proguard.player;

/**
 * How a player view plays: whether a video starts again when it ends (looping). The view hands
 * it to its layers with the player.
 */
public class PlayerConfig {

    private boolean looping = true;

    public boolean isLooping() {
        return looping;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }
}
