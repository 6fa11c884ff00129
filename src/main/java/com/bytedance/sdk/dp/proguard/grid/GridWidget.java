package com.bytedance.sdk.dp.proguard.grid;

import com.bytedance.sdk.dp.DPWidgetGridParams;
import com.bytedance.sdk.dp.host.core.base.BaseWidget;

/**
 * The grid and double-feed widget the factory hands to the host: its page is a
 * {@link DPGridFragment} (card style 1, the two-column grid, or 2, the staggered double feed),
 * shown through a support or a platform fragment; refresh, back refresh, scroll to top and
 * destroy go to it.
 */
public class GridWidget extends BaseWidget {

    private final DPGridFragment fragment = new DPGridFragment();

    public void setParams(DPWidgetGridParams params) {
        fragment.setGridParams(params);
    }

    @Override
    public android.support.v4.app.Fragment getFragment() {
        return fragment.getFragment();
    }

    @Override
    public android.app.Fragment getFragment2() {
        return fragment.getFragment2();
    }

    @Override
    public void refresh() {
        fragment.refresh();
    }

    @Override
    public void backRefresh() {
        fragment.backRefresh();
    }

    @Override
    public void scrollToTop() {
        fragment.scrollToTop();
    }

    @Override
    public void destroy() {
        fragment.destroy();
    }
}
