package com.bytedance.sdk.dp;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Params of the bubble widget.
 */
public class DPWidgetBubbleParams extends DPWidgetParam {
    /** Corner radii in dp, two per corner (top-left, top-right, bottom-right, bottom-left). */
    public float[] mRadius = {18, 18, 18, 18, 18, 18, 18, 18};
    public int mBackgroundColor = 0xFFFFFFFF;
    public boolean mShowIcon = true;
    /** Icon drawable; null keeps the layout's own. */
    public Drawable mIconDrawable;
    /** Icon size, in dp. */
    public int mIconWidth = 16;
    public int mIconHeight = 16;
    /** Title text; null or empty shows the SDK's own. */
    public String mTitleText;
    /** Title text size, in sp. */
    public float mTitleTextSize = 14;
    public int mTitleTextColor = 0xFF222222;
    public Typeface mTitleTypeface;
    public DPComponentPosition mComponentPosition = DPComponentPosition.OTHER;
    public IDPDrawListener mListener;
    public IDPAdListener mAdListener;

    private DPWidgetBubbleParams() {
    }

    public static DPWidgetBubbleParams obtain() {
        return new DPWidgetBubbleParams();
    }
}
