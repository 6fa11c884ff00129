package com.bytedance.sdk.dp.proguard.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that takes one click at a time: a click within 500 ms of the last one it took
 * is dropped, so a double tap does not open a page twice.
 */
public abstract class BaseClickListener implements View.OnClickListener {

    private static final long INTERVAL_MS = 500;

    private long lastClick = -INTERVAL_MS;

    /** A click this listener took. */
    public abstract void onViewClick(View view);

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < INTERVAL_MS) {
            return;
        }
        lastClick = now;
        onViewClick(view);
    }
}
