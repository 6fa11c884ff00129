package com.bytedance.sdk.dp;

/**
 * Params of the single video card widgets.
 */
public class DPWidgetVideoSingleCardParams extends DPWidgetParam {
    /** Ad code ids of the draw page the card opens. */
    public String mVideoCardInnerAdCodeId;
    public String mVideoCardInnerNativeAdCodeId;
    /** Cover size asked of the server; 0 leaves it to the server. */
    public int mCoverWidth;
    public int mCoverHeight;
    public boolean mIsHideTitle;
    public boolean mIsHidePlay;
    public boolean mIsHideBottomInfo;
    public boolean mDisableLuckView;
    /** Top padding of the report page. */
    public float mReportTopPadding;
    public DPComponentPosition mComponentPosition = DPComponentPosition.OTHER;
    public IDPVideoCardListener mListener;
    public IDPAdListener mAdListener;

    private DPWidgetVideoSingleCardParams() {
    }

    public static DPWidgetVideoSingleCardParams obtain() {
        return new DPWidgetVideoSingleCardParams();
    }
}
