package com.bytedance.sdk.dp.host.core.view;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets through one click per interval (500 ms by default): taps that come
 * faster, such as a double tap, reach {@link #onDebounceClick()} once.
 */
public class DebounceClickListener implements View.OnClickListener {

    private final long interval;
    private long lastClickTime;

    public DebounceClickListener() {
        this(500L);
    }

    public DebounceClickListener(long interval) {
        this.interval = interval;
    }

    @Override
    public final void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < interval) {
            return;
        }
        lastClickTime = now;
        onDebounceClick();
    }

    /**
     * A click that came at least the interval after the last one let through.
     */
    public void onDebounceClick() {
    }
}
