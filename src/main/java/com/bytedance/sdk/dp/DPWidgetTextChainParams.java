package com.bytedance.sdk.dp;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Params of the text chain widget, a flipper of one-line items.
 */
public class DPWidgetTextChainParams extends DPWidgetParam {
    /** Duration of each flip animation, in ms. */
    public long mAnimationDuration = 500;
    /** Time each item stays still between flips, in ms. */
    public long mShowDuration = 3000;
    public int mBackgroundColor = 0xFFFFFFFF;
    public boolean mShowIcon = true;
    /** Icon drawable; null keeps the layout's own. */
    public Drawable mIconDrawable;
    /** Icon size, in dp. */
    public int mIconWidth = 16;
    public int mIconHeight = 16;
    /** Title text size, in sp. */
    public float mTitleTextSize = 14;
    public int mTitleTextColor = 0xFF222222;
    public Typeface mTitleTypeface;
    /** Shows the watch count. */
    public boolean mShowWatch = true;
    /** Watch count text size, in sp. */
    public float mWatchTextSize = 12;
    public int mWatchTextColor = 0xFF999999;
    public Typeface mWatchTypeface;
    public DPComponentPosition mComponentPosition = DPComponentPosition.OTHER;
    public IDPDrawListener mListener;
    public IDPAdListener mAdListener;

    private DPWidgetTextChainParams() {
    }

    public static DPWidgetTextChainParams obtain() {
        return new DPWidgetTextChainParams();
    }
}
