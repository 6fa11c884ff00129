package com.bytedance.sdk.dp;

/**
 * Params of the universal video widget, which hands its items to the host as native data.
 */
public class DPWidgetUniversalParams extends DPWidgetParam {
    public DPArticleLevel mArticleLevel = DPArticleLevel.ALL;
    public boolean mDisableLuckView;
    public DPComponentPosition mComponentPosition = DPComponentPosition.OTHER;
    public IDPDrawListener mListener;
    public IDPAdListener mAdListener;

    private DPWidgetUniversalParams() {
    }

    public static DPWidgetUniversalParams obtain() {
        return new DPWidgetUniversalParams();
    }
}
