package com.bytedance.sdk.dp.host.core.view;

import android.view.View;

import com.bytedance.sdk.dp.proguard.listener.BaseClickListener;

/**
 * A click listener that lets through one click per interval, as {@link BaseClickListener} does:
 * taps that come faster, such as a double tap, reach {@link #onDebounceClick()} once.
 */
public class DebounceClickListener extends BaseClickListener {

    @Override
    public final void onViewClick(View view) {
        onDebounceClick();
    }

    /**
     * A click that came at least the interval after the last one let through.
     */
    public void onDebounceClick() {
    }
}
