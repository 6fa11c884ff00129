package com.bytedance.sdk.dp.proguard.event;

import com.bytedance.sdk.dp.proguard.bus.Event;

/**
 * A progress count with an optional text: how far a card has played through its list, or how many
 * new items the server has for the user.
 */
public class ProgressEvent extends Event {

    private int progress;
    private String content;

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
}
