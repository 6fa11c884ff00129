package com.bytedance.sdk.dp.host.core.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.dp.IDPWidgetFactory;

/**
 * Base of the SDK's pages. A page is not itself a fragment: it is shown through a host fragment it
 * makes on demand, a support one ({@link #getFragment()}) or a platform one ({@link #getFragment2()}),
 * so it fits either kind of host activity. The host fragment's lifecycle drives the page's hooks:
 * <ol>
 * <li>view: {@link #getLayout()} gives a layout id or a view, which becomes {@link #rootView};
 * the first time, {@link #initData(Bundle)} and then {@link #createPresenter()} (the page is
 * handed to the presenter when it is a {@link BaseContract.View}); then {@link #initView(View)}
 * and {@link #loadData()};</li>
 * <li>{@link #onFragmentStart()}, {@link #onFragmentResume()}, {@link #onFragmentPause()},
 * {@link #onFragmentStop()}, {@link #onFragmentDestroyView()}, {@link #onFragmentDestroy()},
 * {@link #onFragmentDetach()};</li>
 * <li>visibility: {@link #onShow()}/{@link #onHide()} when the page starts or stops being on screen
 * (resumed and not hidden), {@link #onUserVisible()}/{@link #onUserInvisible()} when, in addition,
 * it is the page the user looks at (its user-visible hint is set, e.g. the selected tab).</li>
 * </ol>
 * The widget calls the host app makes (refresh, back, awake and push data, playback) arrive through
 * the methods of the same names; pages override the ones they support.
 */
public abstract class BaseFragment {

    protected BaseContract.Presenter presenter;
    protected View rootView;
    protected android.support.v4.app.Fragment supportFragment;
    protected android.app.Fragment frameworkFragment;

    private Bundle args;
    private boolean created;
    private boolean shown;
    private boolean userVisible;

    /**
     * The page's layout: a layout resource id (Integer) or a ready view.
     */
    protected abstract Object getLayout();

    /**
     * The presenter of the page, or null for a page without one. Called once, after
     * {@link #initData(Bundle)}.
     */
    protected BaseContract.Presenter createPresenter() {
        return null;
    }

    protected void initData(Bundle savedInstanceState) {
    }

    protected abstract void initView(View rootView);

    /**
     * Starts the page's first load; called once the view is set up.
     */
    protected void loadData() {
    }

    protected void onFragmentStart() {
    }

    protected void onFragmentResume() {
    }

    protected void onFragmentPause() {
    }

    protected void onFragmentStop() {
    }

    protected void onFragmentDestroyView() {
    }

    protected void onFragmentDestroy() {
    }

    protected void onFragmentDetach() {
    }

    protected void onShow() {
    }

    protected void onHide() {
    }

    protected void onUserVisible() {
    }

    protected void onUserInvisible() {
    }

    /**
     * The support fragment that shows this page, made on the first call.
     */
    public android.support.v4.app.Fragment getFragment() {
        if (supportFragment == null) {
            supportFragment = new SupportHost();
            ((SupportHost) supportFragment).page = this;
        }
        return supportFragment;
    }

    /**
     * The platform fragment that shows this page, made on the first call.
     */
    public android.app.Fragment getFragment2() {
        if (frameworkFragment == null) {
            frameworkFragment = new FrameworkHost();
            ((FrameworkHost) frameworkFragment).page = this;
        }
        return frameworkFragment;
    }

    /**
     * True when the page is shown through a support fragment.
     */
    public boolean isSupportFragment() {
        return supportFragment != null;
    }

    public boolean isFragmentAdded() {
        if (supportFragment != null) {
            return supportFragment.isAdded();
        }
        return frameworkFragment != null && frameworkFragment.isAdded();
    }

    public Activity getHostActivity() {
        if (supportFragment != null) {
            return supportFragment.getActivity();
        }
        return frameworkFragment != null ? frameworkFragment.getActivity() : null;
    }

    public Context getContext() {
        return getHostActivity();
    }

    public Resources getResources() {
        Context context = getContext();
        return context != null ? context.getResources() : null;
    }

    /**
     * The manager of the fragments nested in this page's support host; null when the page is
     * shown through a platform fragment.
     */
    public android.support.v4.app.FragmentManager getChildSupportManager() {
        return supportFragment != null ? supportFragment.getChildFragmentManager() : null;
    }

    /**
     * The manager of the fragments nested in this page's platform host; null when the page is
     * shown through a support fragment.
     */
    public android.app.FragmentManager getChildManager() {
        return frameworkFragment != null ? frameworkFragment.getChildFragmentManager() : null;
    }

    public void setArgs(Bundle args) {
        this.args = args;
    }

    public Bundle getArgs() {
        return args;
    }

    /**
     * The view with this id in the page's layout; null before the layout is made.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return rootView != null ? (T) rootView.findViewById(id) : null;
    }

    /**
     * Same as {@link #findViewById(int)}.
     */
    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    /**
     * Adds a view on top of the page's content, with its own layout params when it has them.
     */
    public void addOverlay(View view) {
        ((ViewGroup) rootView).addView(view);
    }

    public void refresh() {
    }

    public void scrollToTop() {
    }

    public void backRefresh() {
    }

    /**
     * False while the page itself handles the back key (e.g. closes a panel).
     */
    public boolean canBackPress() {
        return true;
    }

    /**
     * The page's report screen as a support fragment; null for pages without one.
     */
    public android.support.v4.app.Fragment getReportFragment() {
        return null;
    }

    /**
     * The page's report screen as a platform fragment; null for pages without one.
     */
    public android.app.Fragment getReportFragment2() {
        return null;
    }

    public void setAwakeData(String data) {
    }

    public void setAwakeShareData(long groupId) {
    }

    public void setPushData(long groupId) {
    }

    public void setSyncData(String data, int syncType, IDPWidgetFactory.IEnterListener listener) {
    }

    /**
     * Moves to the item at index; false when the page cannot.
     */
    public boolean setCurrentPage(int index) {
        return false;
    }

    public void seekTo(int index, long position) {
    }

    public void pause() {
    }

    public void resume() {
    }

    /**
     * Releases the page: its presenter loses the view.
     */
    public void destroy() {
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @SuppressWarnings("unchecked")
    private View performCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Object layout = getLayout();
        if (layout instanceof View) {
            rootView = (View) layout;
        } else {
            rootView = inflater.inflate((Integer) layout, container, false);
        }
        if (!created) {
            created = true;
            initData(savedInstanceState);
            presenter = createPresenter();
            if (presenter != null && this instanceof BaseContract.View) {
                presenter.setView(this);
            }
        }
        initView(rootView);
        return rootView;
    }

    private void performDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        onFragmentDestroy();
    }

    /**
     * Calls the visibility hooks when being on screen or being looked at changed.
     */
    private void updateVisibility(boolean resumed, boolean hidden, boolean userVisibleHint) {
        boolean nowShown = resumed && !hidden;
        boolean nowUserVisible = nowShown && userVisibleHint;
        if (userVisible && !nowUserVisible) {
            userVisible = false;
            onUserInvisible();
        }
        if (shown && !nowShown) {
            shown = false;
            onHide();
        }
        if (!shown && nowShown) {
            shown = true;
            onShow();
        }
        if (!userVisible && nowUserVisible) {
            userVisible = true;
            onUserVisible();
        }
    }

    /**
     * Support fragment that shows a page.
     */
    public static class SupportHost extends android.support.v4.app.Fragment {

        BaseFragment page;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return page.performCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            page.loadData();
        }

        @Override
        public void onStart() {
            super.onStart();
            page.onFragmentStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            page.onFragmentResume();
            page.updateVisibility(true, isHidden(), getUserVisibleHint());
        }

        @Override
        public void onPause() {
            page.updateVisibility(false, isHidden(), getUserVisibleHint());
            page.onFragmentPause();
            super.onPause();
        }

        @Override
        public void onStop() {
            page.onFragmentStop();
            super.onStop();
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            super.onHiddenChanged(hidden);
            page.updateVisibility(isResumed(), hidden, getUserVisibleHint());
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            if (page != null) {
                page.updateVisibility(isResumed(), isHidden(), isVisibleToUser);
            }
        }

        @Override
        public void onDestroyView() {
            page.onFragmentDestroyView();
            super.onDestroyView();
        }

        @Override
        public void onDestroy() {
            page.performDestroy();
            super.onDestroy();
        }

        @Override
        public void onDetach() {
            super.onDetach();
            page.onFragmentDetach();
        }
    }

    /**
     * Platform fragment that shows a page.
     */
    public static class FrameworkHost extends android.app.Fragment {

        BaseFragment page;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return page.performCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            page.loadData();
        }

        @Override
        public void onStart() {
            super.onStart();
            page.onFragmentStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            page.onFragmentResume();
            page.updateVisibility(true, isHidden(), getUserVisibleHint());
        }

        @Override
        public void onPause() {
            page.updateVisibility(false, isHidden(), getUserVisibleHint());
            page.onFragmentPause();
            super.onPause();
        }

        @Override
        public void onStop() {
            page.onFragmentStop();
            super.onStop();
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            super.onHiddenChanged(hidden);
            page.updateVisibility(isResumed(), hidden, getUserVisibleHint());
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            if (page != null) {
                page.updateVisibility(isResumed(), isHidden(), isVisibleToUser);
            }
        }

        @Override
        public void onDestroyView() {
            page.onFragmentDestroyView();
            super.onDestroyView();
        }

        @Override
        public void onDestroy() {
            page.performDestroy();
            super.onDestroy();
        }

        @Override
        public void onDetach() {
            super.onDetach();
            page.onFragmentDetach();
        }
    }
}
