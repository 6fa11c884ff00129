package com.bytedance.sdk.dp.proguard.draw;

import android.support.v4.app.Fragment;

import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.bytedance.sdk.dp.host.core.base.BaseWidget;
import com.bytedance.sdk.dp.host.core.view.DPDrawTitleBar;

/**
 * The draw feed widget the factory makes: its page ({@link DrawTabsFragment}, made on the first
 * call for a fragment) shows the title bar over a tab for each of the widget's channels, one
 * {@link DrawFragment} each. The widget's calls go to the feed of the tab shown.
 */
public class DrawWidget extends BaseWidget implements FragmentHost.FragmentCallback {

    private DPWidgetDrawParams params;
    private DrawTabsFragment tabs;

    public void setParams(DPWidgetDrawParams params) {
        this.params = params;
    }

    private DrawTabsFragment tabs() {
        if (tabs == null) {
            tabs = new DrawTabsFragment(params, this);
        }
        return tabs;
    }

    private DrawFragment page() {
        return tabs().shownPage();
    }

    @Override
    public Fragment getFragment() {
        return tabs().getFragment();
    }

    @Override
    public android.app.Fragment getFragment2() {
        return tabs().getFragment2();
    }

    @Override
    public Fragment getReportFragment() {
        return page().getReportFragment();
    }

    @Override
    public android.app.Fragment getReportFragment2() {
        return page().getReportFragment2();
    }

    @Override
    public void refresh() {
        tabs().refresh();
    }

    @Override
    public void backRefresh() {
        page().backRefresh();
    }

    @Override
    public boolean canBackPress() {
        return page().canBackPress();
    }

    @Override
    public void setAwakeData(String data) {
        page().setAwakeData(data);
    }

    @Override
    public void setAwakeShareData(long awakeDataId) {
        page().setAwakeShareData(awakeDataId);
    }

    @Override
    public void setPushData(long pushDataId) {
        page().setPushData(pushDataId);
    }

    @Override
    public boolean setCurrentPage(int index) {
        return page().setCurrentPage(index);
    }

    @Override
    public void setSyncData(String data, int syncType, IDPWidgetFactory.IEnterListener listener) {
        page().setSyncData(data, syncType, listener);
    }

    @Override
    public void seekTo(int current, long position) {
        page().seekTo(current, position);
    }

    @Override
    public void resume() {
        tabs().resume();
    }

    @Override
    public void pause() {
        tabs().pause();
    }

    @Override
    public void destroy() {
        if (tabs != null) {
            tabs.destroy();
        }
    }

    /**
     * The title margin the host gave, else none.
     */
    @Override
    public int getTopOffset() {
        return Math.max(0, params.mTitleTopMargin);
    }

    @Override
    public String getChannelName() {
        return tabs().shownChannel();
    }

    /**
     * The page's title bar, once its view is made.
     */
    @Override
    public DPDrawTitleBar getTabLayout() {
        return tabs().getTitleBar();
    }

    /**
     * The refresh ended: the title bar's loading view goes.
     */
    @Override
    public void onRefreshFinish() {
        if (tabs().getTitleBar() != null) {
            tabs().getTitleBar().setLoadingVisible(false);
        }
    }
}
