package com.bytedance.sdk.dp;

/**
 * Params of the draw (full-screen video) widget.
 */
public class DPWidgetDrawParams extends DPWidgetParam {
    public String mAdCodeId;
    public String mNativeAdCodeId;
    /** Channel type of the page; the follow control can be hidden only for type 2. */
    public int mDrawChannelType = 1;
    /** Content type of the page; 2 shows live content. */
    public int mDrawContentType = 1;
    /** Hides the follow control; kept for channel type 2 only. */
    public boolean mIsHideFollow;
    public boolean mIsHideClose;
    public boolean mIsShowGuide = true;
    public boolean mEnableRefresh = true;
    public boolean mDisableLuckView;
    public DPRole mRole = DPRole.NONE;
    /** Group id of the host's item the page loads; 0 for none. */
    public long mHostGroupId;
    /** Offset of the ad slots in the list. */
    public int mAdOffset;
    /** Offset of the items from the bottom used to count preloads. */
    public int mBottomOffset;
    /** Top padding of the report page. */
    public float mReportTopPadding;
    /** Margins of the title bar in dp; a negative value keeps the layout's own. */
    public int mTitleTopMargin = -1;
    public int mTitleLeftMargin = -1;
    public int mTitleRightMargin = -1;
    public IDPDrawListener mListener;
    public IDPAdListener mAdListener;

    private DPWidgetDrawParams() {
    }

    public static DPWidgetDrawParams obtain() {
        return new DPWidgetDrawParams();
    }
}
