package com.bytedance.sdk.dp;

import android.graphics.Typeface;

/**
 * Params of the banner widget.
 */
public class DPWidgetBannerParams extends DPWidgetParam {
    /** Cover size asked of the server; 0 leaves it to the server. */
    public int mWidth;
    public int mHeight;
    /** Corner radii in dp, two per corner (top-left, top-right, bottom-right, bottom-left). */
    public float[] mRadius = {8, 8, 8, 8, 8, 8, 8, 8};
    /** 2 puts the title at the bottom; any other value at the top. */
    public int mTitleGravity = 2;
    public int mTitleLeftMargin = 16;
    public int mTitleRightMargin = 16;
    /** Title text size, in sp. */
    public float mTitleTextSize = 16;
    public int mTitleTextColor = 0xFFFFFFFF;
    public Typeface mTitleTypeface;
    /** Shows the like count. */
    public boolean mShowUp = true;
    /** Like count text size, in sp. */
    public float mUpTextSize = 12;
    public int mUpTextColor = 0xCCFFFFFF;
    public Typeface mUpTypeface;
    public DPComponentPosition mComponentPosition = DPComponentPosition.OTHER;
    public IDPDrawListener mListener;
    public IDPAdListener mAdListener;

    private DPWidgetBannerParams() {
    }

    public static DPWidgetBannerParams obtain() {
        return new DPWidgetBannerParams();
    }
}
