package com.bytedance.sdk.dp.proguard.draw;

import android.support.v4.app.Fragment;

import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.bytedance.sdk.dp.host.core.base.BaseWidget;
import com.bytedance.sdk.dp.host.core.view.DPDrawTitleBar;

/**
 * The draw feed widget the factory makes: one {@link DrawFragment} for the host's params (the main
 * feed; the follow channel for channel type 2; live for content type 2), made on the first call
 * for a fragment. The widget's calls go to that page.
 */
public class DrawWidget extends BaseWidget implements FragmentHost.FragmentCallback {

    private DPWidgetDrawParams params;
    private DrawFragment fragment;

    public void setParams(DPWidgetDrawParams params) {
        this.params = params;
    }

    private DrawFragment page() {
        if (fragment == null) {
            DrawRequestBuilder request = DrawRequestBuilder.newBuilder();
            request.pageType = params.mDrawContentType == 2 ? 100 : (params.mDrawChannelType == 2 ? 15 : 0);
            request.scene = params.mScene;
            request.adCodeId = params.mAdCodeId;
            request.nativeAdCodeId = params.mNativeAdCodeId;
            fragment = new DrawFragment();
            fragment.setWidgetParams(params);
            fragment.setRequestParams(request);
            fragment.setFragmentCallback(this);
        }
        return fragment;
    }

    @Override
    public Fragment getFragment() {
        return page().getFragment();
    }

    @Override
    public android.app.Fragment getFragment2() {
        return page().getFragment2();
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
        page().refresh();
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
        page().resume();
    }

    @Override
    public void pause() {
        page().pause();
    }

    @Override
    public void destroy() {
        if (fragment != null) {
            fragment.destroy();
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
        return params.mDrawChannelType == 2 ? "follow" : "recommend";
    }

    /**
     * The widget shows no title bar of its own.
     */
    @Override
    public DPDrawTitleBar getTabLayout() {
        return null;
    }

    /**
     * The widget shows no refresh indicator of its own; the page tells the host's listener.
     */
    @Override
    public void onRefreshFinish() {
    }
}
