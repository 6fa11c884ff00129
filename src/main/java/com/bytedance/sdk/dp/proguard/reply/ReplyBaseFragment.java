package com.bytedance.sdk.dp.proguard.reply;

import com.bytedance.sdk.dp.host.core.base.BaseFragment;

/**
 * Base of the pages a detail page lays over itself (the replies of a comment): shown into a
 * container of the detail page's own fragment, through the support or the platform fragment
 * manager as the detail page is shown, and closed again; a listener hears both.
 */
public abstract class ReplyBaseFragment extends BaseFragment {

    /**
     * Hears the page come and go.
     */
    public interface OnPageListener {
        void onShow(BaseFragment fragment);

        void onHide(BaseFragment fragment);
    }

    protected boolean support;
    private OnPageListener pageListener;
    private android.support.v4.app.FragmentManager supportManager;
    private android.app.FragmentManager manager;

    public ReplyBaseFragment setPageListener(OnPageListener listener) {
        this.pageListener = listener;
        return this;
    }

    /**
     * Adds the page into the container, with the support manager when the page was made for a
     * support host, else the platform one.
     */
    public void show(android.app.FragmentManager manager, android.support.v4.app.FragmentManager supportManager,
                     int containerId) {
        if (support && supportManager != null) {
            this.supportManager = supportManager;
            supportManager.beginTransaction().add(containerId, getFragment()).commitAllowingStateLoss();
        } else if (manager != null) {
            this.manager = manager;
            manager.beginTransaction().add(containerId, getFragment2()).commitAllowingStateLoss();
        } else {
            return;
        }
        if (pageListener != null) {
            pageListener.onShow(this);
        }
    }

    /** Takes the page away again. */
    public void close() {
        if (supportManager != null) {
            supportManager.beginTransaction().remove(getFragment()).commitAllowingStateLoss();
            supportManager = null;
        } else if (manager != null) {
            manager.beginTransaction().remove(getFragment2()).commitAllowingStateLoss();
            manager = null;
        } else {
            return;
        }
        if (pageListener != null) {
            pageListener.onHide(this);
        }
    }
}
