package com.bytedance.sdk.dp;

import android.app.Activity;

/**
 * Params of the video card widgets (normal, small and custom).
 */
public class DPWidgetVideoCardParams extends DPWidgetParam {
    public String mVideoCardAdCodeId;
    /** Ad code ids of the draw page a card item opens. */
    public String mVideoCardInnerAdCodeId;
    public String mVideoCardInnerNativeAdCodeId;
    /** Height of the custom card, in dp; 0 keeps the layout's own. */
    public int mCardHeight;
    public boolean mIsHideTitle;
    public boolean mDisableLuckView;
    /** Top padding of the report page. */
    public float mReportTopPadding;
    public DPComponentPosition mComponentPosition = DPComponentPosition.OTHER;
    /** Activity the dislike menu is shown in; with mDislikeListener it turns the menu on. */
    public Activity mActivity;
    public IDPDislikeListener mDislikeListener;
    public IDPVideoCardListener mListener;
    public IDPAdListener mAdListener;

    private DPWidgetVideoCardParams() {
    }

    public static DPWidgetVideoCardParams obtain() {
        return new DPWidgetVideoCardParams();
    }
}
