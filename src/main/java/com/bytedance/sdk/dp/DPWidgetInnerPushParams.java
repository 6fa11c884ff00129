package com.bytedance.sdk.dp;

import android.graphics.Typeface;

/**
 * Params of the inner push widget, a notice shown over the host's page for a while.
 */
public class DPWidgetInnerPushParams extends DPWidgetParam {
    public DPArticleLevel mArticleLevel = DPArticleLevel.ALL;
    /** Time the push stays on screen, in ms. */
    public long mShowDuration = 5000;
    public int mBackgroundColor = 0xFFFFFFFF;
    /** Corner radii of the background in dp, two per corner (top-left, top-right, bottom-right, bottom-left). */
    public float[] mBackgroundRadius = {12, 12, 12, 12, 12, 12, 12, 12};
    /** Corner radii of the cover in px, same order as mBackgroundRadius. */
    public float[] mImageRadius = {12, 12, 12, 12, 12, 12, 12, 12};
    /** Title text size, in sp. */
    public float mTitleTextSize = 15;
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

    private DPWidgetInnerPushParams() {
    }

    public static DPWidgetInnerPushParams obtain() {
        return new DPWidgetInnerPushParams();
    }
}
