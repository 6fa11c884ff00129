package com.bytedance.sdk.dp.proguard.ad;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Fits an ad's view into the slot a page keeps for it: the view takes the slot's width at its own
 * height, centred, and the slot shows only while it holds a view.
 */
public class AdLayoutHelper {

    public static void adjust(FrameLayout slot) {
        if (slot == null) {
            return;
        }
        for (int i = 0; i < slot.getChildCount(); i++) {
            View child = slot.getChildAt(i);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            child.setLayoutParams(params);
        }
        slot.setVisibility(slot.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }
}
