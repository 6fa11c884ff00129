package com.bytedance.sdk.dp.proguard.debug;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Makes the debug read-out a feed lays over its page (its position, the item's kind and origin),
 * only when debug views are on ({@link DebugSwitch}).
 */
public final class IndexViewFactory {

    private IndexViewFactory() {
    }

    /**
     * A text view added at the top left of the root; null when debug views are off.
     */
    public static TextView create(ViewGroup root) {
        if (root == null || !DebugSwitch.isEnabled(root)) {
            return null;
        }
        TextView view = new TextView(root.getContext());
        view.setTextColor(Color.YELLOW);
        view.setBackgroundColor(0x66000000);
        view.setTextSize(10);
        root.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        return view;
    }
}
