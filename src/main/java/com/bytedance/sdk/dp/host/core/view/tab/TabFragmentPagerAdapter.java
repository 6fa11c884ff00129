/*
 * Supplies NewsViewPager pages as fragments made lazily by a FragmentProvider and cached by
 * position. It works with a support or a platform FragmentManager, whichever the constructor got.
 * The pager's instantiateItem and destroyItem calls add, attach or detach fragments within one
 * pending transaction, and finishUpdate commits it at once. setPrimaryItem moves the menu
 * visibility and the user-visible hint to the page in front. The TabItem list gives the page count
 * and the tabs for NewsPagerSlidingTab.
 */
package com.bytedance.sdk.dp.host.core.view.tab;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.dp.host.core.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a {@link NewsViewPager}, one per {@link TabItem}: each page is a {@link BaseFragment}
 * the provider makes when the pager first needs it, shown through its support or platform host
 * fragment in the given fragment manager (the kind of manager decides which). Pages the pager lets
 * go are detached, not destroyed, and come back as they were. The page in front gets the
 * user-visible hint, the others lose it.
 */
public class TabFragmentPagerAdapter extends PagerAdapter {

    /**
     * Makes the page at an index; preLoading is true when it is made beside the page in front
     * rather than to be shown at once.
     */
    public interface FragmentProvider {
        BaseFragment createFragment(boolean preLoading, int index);
    }

    /**
     * Exactly one of the two managers is non-null, set by the constructor; instantiateItem and
     * destroyItem branch on supportManager.
     */
    private final android.support.v4.app.FragmentManager supportManager;
    private final android.app.FragmentManager frameworkManager;
    private final FragmentProvider provider;
    private final List<TabItem> tabItems = new ArrayList<>();
    /**
     * Pages by position; setTabItems empties it.
     */
    private final SparseArray<BaseFragment> pages = new SparseArray<>();
    /**
     * The transaction being built during one pager update; null between updates.
     */
    private android.support.v4.app.FragmentTransaction supportTransaction;
    private android.app.FragmentTransaction frameworkTransaction;
    /**
     * The fragment object last made primary, compared by identity.
     */
    private Object primary;
    /**
     * Stays -1 until the pager first calls setPrimaryItem.
     */
    private int primaryIndex = -1;

    public TabFragmentPagerAdapter(Context context, android.support.v4.app.FragmentManager manager,
                                   FragmentProvider provider) {
        this.supportManager = manager;
        this.frameworkManager = null;
        this.provider = provider;
    }

    public TabFragmentPagerAdapter(Context context, android.app.FragmentManager manager, FragmentProvider provider) {
        this.supportManager = null;
        this.frameworkManager = manager;
        this.provider = provider;
    }

    public void setTabItems(List<TabItem> items) {
        tabItems.clear();
        // Cached pages are forgotten, so the next instantiateItem asks the provider again, even
        // for positions that had a page.
        pages.clear();
        if (items != null) {
            tabItems.addAll(items);
        }
    }

    /** The tab of the page at the index. */
    public NewsPagerSlidingTab.Tab getTab(int position) {
        return tabItems.get(position).getTab();
    }

    /** The page at the index, or null while the pager has not made it. */
    public BaseFragment getPage(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return tabItems.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager drop and re-instantiate every page when notified, so a new tab list
        // takes effect.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTab(position).getTitle();
    }

    private String tag(ViewGroup container, int position) {
        // Example: container id 7 and position 2 give "tab:7:2".
        return "tab:" + container.getId() + ":" + position;
    }

    private BaseFragment page(int position) {
        BaseFragment page = pages.get(position);
        if (page == null) {
            // Before any primary, only a page made while the cache is empty is not preloading.
            // Once page 1 is primary, making page 2 passes true and page 1 passes false.
            page = provider.createFragment(primaryIndex >= 0 ? position != primaryIndex : pages.size() > 0, position);
            pages.put(position, page);
        }
        return page;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BaseFragment page = page(position);
        if (supportManager != null) {
            if (supportTransaction == null) {
                supportTransaction = supportManager.beginTransaction();
            }
            android.support.v4.app.Fragment fragment = page.getFragment();
            // A fragment already added, or detached by destroyItem, is attached again; a new one
            // is added under its tag.
            if (fragment.isAdded() || fragment.isDetached()) {
                supportTransaction.attach(fragment);
            } else {
                supportTransaction.add(container.getId(), fragment, tag(container, position));
            }
            // Pages other than the one in front start with menu and hint off; setPrimaryItem turns
            // them on for the front page.
            if (fragment != primary) {
                fragment.setMenuVisibility(false);
                fragment.setUserVisibleHint(false);
            }
            return fragment;
        }
        if (frameworkTransaction == null) {
            // frameworkManager is non-null here because supportManager is null.
            frameworkTransaction = frameworkManager.beginTransaction();
        }
        android.app.Fragment fragment = page.getFragment2();
        if (fragment.isAdded() || fragment.isDetached()) {
            frameworkTransaction.attach(fragment);
        } else {
            frameworkTransaction.add(container.getId(), fragment, tag(container, position));
        }
        if (fragment != primary) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (supportManager != null) {
            if (supportTransaction == null) {
                supportTransaction = supportManager.beginTransaction();
            }
            // Detaching keeps the fragment in pages, so instantiateItem attaches the same instance
            // later.
            supportTransaction.detach((android.support.v4.app.Fragment) object);
        } else {
            if (frameworkTransaction == null) {
                frameworkTransaction = frameworkManager.beginTransaction();
            }
            frameworkTransaction.detach((android.app.Fragment) object);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The same fragment again changes nothing.
        if (object == primary) {
            return;
        }
        // setVisible ignores null, so on the first call only the new page is shown.
        setVisible(primary, false);
        setVisible(object, true);
        primary = object;
        primaryIndex = position;
    }

    private static void setVisible(Object fragment, boolean visible) {
        if (fragment instanceof android.support.v4.app.Fragment) {
            ((android.support.v4.app.Fragment) fragment).setMenuVisibility(visible);
            ((android.support.v4.app.Fragment) fragment).setUserVisibleHint(visible);
        } else if (fragment instanceof android.app.Fragment) {
            ((android.app.Fragment) fragment).setMenuVisibility(visible);
            ((android.app.Fragment) fragment).setUserVisibleHint(visible);
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (supportTransaction != null) {
            // commitNow runs at once, so fragment views exist before the pager matches them in
            // isViewFromObject; the platform path gets the same from executePendingTransactions.
            supportTransaction.commitNowAllowingStateLoss();
            supportTransaction = null;
        }
        if (frameworkTransaction != null) {
            frameworkTransaction.commitAllowingStateLoss();
            frameworkTransaction = null;
            frameworkManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page object matches the view its fragment created.
        if (object instanceof android.support.v4.app.Fragment) {
            return ((android.support.v4.app.Fragment) object).getView() == view;
        }
        return object instanceof android.app.Fragment && ((android.app.Fragment) object).getView() == view;
    }
}
