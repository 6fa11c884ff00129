package com.bytedance.sdk.dp;

/**
 * Params of the live card widget.
 */
public class DPWidgetLiveCardParams extends DPWidgetParam {
    public String mLiveCardCodeId;
    /** Horizontal padding of the card, in px, taken off each side. */
    public int mPadding;
    /** Pull-to-refresh and its result toasts. */
    public boolean mShowRefreshAnim = true;
    public IDPNewsListener mListener;
    public IDPAdListener mAdListener;

    private DPWidgetLiveCardParams() {
    }

    public static DPWidgetLiveCardParams obtain() {
        return new DPWidgetLiveCardParams();
    }
}
