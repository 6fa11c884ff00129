package com.bytedance.sdk.dp;

/**
 * Params of the user profile widget and its pages (favourite videos, followed authors).
 */
public class DPWidgetUserProfileParam extends DPWidgetParam {
    /** Sub page to show; null for the profile itself. */
    public PageType mPageType;
    /** Size of the page, in dp; 0 means full screen. */
    public int mWidth;
    public int mHeight;
    public boolean mHideCloseIcon;
    public boolean mDisableLuckView;
    /** Listener of the draw pages opened from the profile. */
    public IDPDrawListener mIDPDrawListener;

    private DPWidgetUserProfileParam() {
    }

    public static DPWidgetUserProfileParam get() {
        return new DPWidgetUserProfileParam();
    }

    public DPWidgetUserProfileParam pageType(PageType pageType) {
        mPageType = pageType;
        return this;
    }

    public DPWidgetUserProfileParam scene(String scene) {
        mScene = scene;
        return this;
    }

    public DPWidgetUserProfileParam width(int width) {
        mWidth = width;
        return this;
    }

    public DPWidgetUserProfileParam height(int height) {
        mHeight = height;
        return this;
    }

    public DPWidgetUserProfileParam listener(IDPDrawListener listener) {
        mIDPDrawListener = listener;
        return this;
    }

    public DPWidgetUserProfileParam setDisableLuckView(boolean disableLuckView) {
        mDisableLuckView = disableLuckView;
        return this;
    }

    /**
     * Page of the user profile.
     */
    public enum PageType {
        USER_FAVORITE_VIDEO_PAGE,
        USER_FOCUS_PAGE
    }
}
