package com.bytedance.sdk.dp;

/**
 * Params of the grid and double-feed widgets.
 */
public class DPWidgetGridParams extends DPWidgetParam {
    /** 1 two-column grid, 2 staggered double feed; set by the factory method. */
    public int mCardStyle = 1;
    public String mGridAdCodeId;
    /** Ad code ids of the draw page a grid item opens. */
    public String mDrawAdCodeId;
    public String mDrawNativeAdCodeId;
    public boolean mEnableRefresh = true;
    public boolean mDisableLuckView;
    /** Top padding of the report page. */
    public float mReportTopPadding;
    public IDPGridListener mListener;
    public IDPAdListener mAdListener;

    private DPWidgetGridParams() {
    }

    public static DPWidgetGridParams obtain() {
        return new DPWidgetGridParams();
    }

    public DPWidgetGridParams cardStyle(int cardStyle) {
        mCardStyle = cardStyle;
        return this;
    }
}
