package com.bytedance.sdk.dp;

/**
 * Params of the news widgets, news detail pages and pushed news.
 */
public class DPWidgetNewsParams extends DPWidgetParam {
    public String mNewsListAdCodeId;
    public String mNewsFirstAdCodeId;
    public String mNewsSecondAdCodeId;
    public String mRelatedAdCodeId;
    public String mVideoFirstAdCodeId;
    public String mVideoSecondAdCodeId;
    /** Horizontal padding of the list, in px, taken off each side. */
    public int mPadding;
    /** Corner style of the list items. */
    public int mRoundCornerStyle;
    /** Group id of the news {@link IDPWidgetFactory#pushNews} opens. */
    public String mPushGroupId;
    /** Channel the pushed news belongs to. */
    public String mChannelCategory;
    /** Reported as end_type "outside" when true, "inside" otherwise. */
    public boolean mIsOutside;
    public boolean mDisableLuckView;
    public IDPNewsListener mListener;
    public IDPAdListener mAdListener;

    private DPWidgetNewsParams() {
    }

    public static DPWidgetNewsParams obtain() {
        return new DPWidgetNewsParams();
    }
}
