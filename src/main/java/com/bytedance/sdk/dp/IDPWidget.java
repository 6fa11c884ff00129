package com.bytedance.sdk.dp;

import android.support.v4.app.Fragment;

/**
 * A widget the factory made, placed by the host as a fragment (support or framework) or as an element.
 */
public interface IDPWidget extends IDPElement {

    /** @return the widget as a support-library fragment */
    Fragment getFragment();

    /** @return the widget as a framework fragment */
    android.app.Fragment getFragment2();

    /** @return the report page as a support-library fragment */
    Fragment getReportFragment();

    /** @return the report page as a framework fragment */
    android.app.Fragment getReportFragment2();

    /** @return the current user's profile, for the widget of {@link IDPWidgetFactory#loadUserProfile} */
    IDPUserProfile getUserProfile();

    void scrollToTop();

    /** Refreshes after the host's back key. */
    void backRefresh();

    /** @return true when the widget can handle the back key itself */
    boolean canBackPress();

    /** Passes data the host was woken with. */
    void setAwakeData(String data);

    /** Opens the shared item with this id. */
    void setAwakeShareData(long awakeDataId);

    /** Opens the pushed item with this id. */
    void setPushData(long pushDataId);

    /** @return true when the page moved to index */
    boolean setCurrentPage(int index);

    /** Loads a list the host got from {@link IDPDrawListener#onDPListDataChange}; the result goes to listener. */
    void setSyncData(String data, int syncType, IDPWidgetFactory.IEnterListener listener);

    void seekTo(int current, long position);

    void resume();

    void pause();
}
