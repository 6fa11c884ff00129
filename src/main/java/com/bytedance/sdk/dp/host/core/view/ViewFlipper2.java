package com.bytedance.sdk.dp.host.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * A view flipper that turns its children by itself while there is more than one: each child shows
 * for the flip interval, then the next one comes in with the in and out animations.
 */
public class ViewFlipper2 extends ViewFlipper {

    public ViewFlipper2(Context context) {
        super(context);
    }

    public ViewFlipper2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts flipping from the first child; with one child or none it stays still.
     */
    public void startAutoFlip() {
        stopFlipping();
        if (getChildCount() == 0) {
            return;
        }
        setDisplayedChild(0);
        if (getChildCount() > 1) {
            startFlipping();
        }
    }
}
