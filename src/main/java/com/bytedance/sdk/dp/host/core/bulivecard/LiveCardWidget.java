package com.bytedance.sdk.dp.host.core.bulivecard;

import com.bytedance.sdk.dp.DPWidgetLiveCardParams;
import com.bytedance.sdk.dp.host.core.base.BaseWidget;

/**
 * The live card widget the factory hands to the host: its page is a {@link LiveCardFragment},
 * shown through a support or a platform fragment; refresh, scroll to top and destroy go to it.
 */
public class LiveCardWidget extends BaseWidget {

    private final LiveCardFragment fragment = new LiveCardFragment();

    public void setParams(DPWidgetLiveCardParams params) {
        fragment.setParams(params);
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
    public void scrollToTop() {
        fragment.scrollToTop();
    }

    @Override
    public void destroy() {
        fragment.destroy();
    }
}
