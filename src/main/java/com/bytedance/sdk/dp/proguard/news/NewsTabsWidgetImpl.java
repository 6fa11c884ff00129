package com.bytedance.sdk.dp.proguard.news;

import com.bytedance.sdk.dp.DPWidgetNewsParams;
import com.bytedance.sdk.dp.host.core.base.BaseWidget;
import com.bytedance.sdk.dp.proguard.ad.AdManager;

/**
 * The news tabs widget ({@code createNewsTabs}): a tab per server channel, each with its news
 * list. The page is made on the first fragment call, with the params set by then.
 */
public class NewsTabsWidgetImpl extends BaseWidget {

    private DPWidgetNewsParams params;
    private NewsTabsFragment page;

    public void setParams(DPWidgetNewsParams params) {
        this.params = params;
    }

    private NewsTabsFragment page() {
        if (page == null) {
            page = new NewsTabsFragment(params);
        }
        return page;
    }

    @Override
    public android.support.v4.app.Fragment getFragment() {
        return page().getFragment();
    }

    @Override
    public android.app.Fragment getFragment2() {
        return page().getFragment2();
    }

    @Override
    public void refresh() {
        page().refresh();
    }

    @Override
    public void scrollToTop() {
        page().scrollToTop();
    }

    @Override
    public void destroy() {
        if (page != null) {
            page.destroy();
        }
        if (params != null) {
            AdManager.getInstance().release(params.hashCode());
        }
    }
}
