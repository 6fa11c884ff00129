package com.bytedance.sdk.dp.host.core.base;

import com.bytedance.sdk.dp.IDPUserProfile;
import com.bytedance.sdk.dp.IDPWidget;
import com.bytedance.sdk.dp.IDPWidgetFactory;

/**
 * Base of the widgets the factory makes. It answers for a widget without pages: no fragments, no
 * report page, no user profile, back is left to the host, and the page calls do nothing.
 * Widgets that show a page override the fragment calls and pass the rest on to it.
 */
public class BaseWidget extends BaseElement implements IDPWidget {

    @Override
    public android.support.v4.app.Fragment getFragment() {
        return null;
    }

    @Override
    public android.app.Fragment getFragment2() {
        return null;
    }

    @Override
    public android.support.v4.app.Fragment getReportFragment() {
        return null;
    }

    @Override
    public android.app.Fragment getReportFragment2() {
        return null;
    }

    @Override
    public IDPUserProfile getUserProfile() {
        return null;
    }

    @Override
    public void scrollToTop() {
    }

    @Override
    public void backRefresh() {
    }

    @Override
    public boolean canBackPress() {
        return true;
    }

    @Override
    public void setAwakeData(String data) {
    }

    @Override
    public void setAwakeShareData(long awakeDataId) {
    }

    @Override
    public void setPushData(long pushDataId) {
    }

    @Override
    public boolean setCurrentPage(int index) {
        return false;
    }

    @Override
    public void setSyncData(String data, int syncType, IDPWidgetFactory.IEnterListener listener) {
    }

    @Override
    public void seekTo(int current, long position) {
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }
}
