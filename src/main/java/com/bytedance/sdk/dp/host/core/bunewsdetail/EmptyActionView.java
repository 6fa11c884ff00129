package com.bytedance.sdk.dp.host.core.bunewsdetail;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * An empty cell of a detail page's bottom bar, standing where a button is turned off so the
 * buttons that show keep their places.
 */
public class EmptyActionView extends FrameLayout {

    public EmptyActionView(Context context) {
        super(context);
    }
}
