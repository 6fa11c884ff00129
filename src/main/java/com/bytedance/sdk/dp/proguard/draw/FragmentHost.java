package com.bytedance.sdk.dp.proguard.draw;

import com.bytedance.sdk.dp.host.core.view.DPDrawTitleBar;

/**
 * What holds draw pages and tells them about itself: see {@link FragmentCallback}.
 */
public interface FragmentHost {

    /**
     * The holder of a draw page, as the page asks it: how far its content starts below the top,
     * the name of the page's channel, the holder's title bar with its tabs (null without one), and
     * the end of a refresh the holder may show.
     */
    interface FragmentCallback {

        int getTopOffset();

        String getChannelName();

        DPDrawTitleBar getTabLayout();

        void onRefreshFinish();
    }
}
