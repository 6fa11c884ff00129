package com.bytedance.sdk.dp.proguard.event;

import com.bytedance.sdk.dp.proguard.bus.Event;

/**
 * A progress count with an optional text: how far a card has played through its list, or how many
 * new items the server has for the user; or, as a fraction, how far the user pulls past a video
 * card's end.
 */
public class ProgressEvent extends Event {

    private int progress;
    private String content;
    private float fraction;

    public ProgressEvent() {
    }

    public ProgressEvent(int progress, String content) {
        this.progress = progress;
        this.content = content;
    }

    public static ProgressEvent obtain() {
        return new ProgressEvent();
    }

    public ProgressEvent setProgress(int progress) {
        this.progress = progress;
        return this;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * How far a pull past a card's end has gone, as a fraction (0 at rest, 0.5 opens the player).
     */
    public ProgressEvent setProgress(float fraction) {
        this.fraction = fraction;
        return this;
    }

    public float getFraction() {
        return fraction;
    }
}
