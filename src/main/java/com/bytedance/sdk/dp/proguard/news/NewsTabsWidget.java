package com.bytedance.sdk.dp.proguard.news;

import android.text.TextUtils;

import com.bytedance.sdk.dp.DPWidgetNewsParams;
import com.bytedance.sdk.dp.host.core.base.BaseWidget;
import com.bytedance.sdk.dp.proguard.ad.AdManager;

/**
 * The one-channel news widget ({@code createNewsOneTab}): the news list of the params' channel,
 * or of the recommended channel ("__all__") when none is given.
 */
public class NewsTabsWidget extends BaseWidget {

    /** The recommended channel, every item's channel. */
    public static final String DEFAULT_CATEGORY = "__all__";

    private final NewsListFragment page;
    private final DPWidgetNewsParams params;

    public NewsTabsWidget(DPWidgetNewsParams params) {
        this.params = params;
        String category = params == null || TextUtils.isEmpty(params.mChannelCategory)
                ? DEFAULT_CATEGORY : params.mChannelCategory;
        page = new NewsListFragment(params, category);
    }

    @Override
    public android.support.v4.app.Fragment getFragment() {
        return page.getFragment();
    }

    @Override
    public android.app.Fragment getFragment2() {
        return page.getFragment2();
    }

    @Override
    public void refresh() {
        page.refresh();
    }

    @Override
    public void scrollToTop() {
        page.scrollToTop();
    }

    @Override
    public void destroy() {
        page.destroy();
        if (params != null) {
            AdManager.getInstance().release(params.hashCode());
        }
    }
}
