package com.bytedance.sdk.dp.proguard.draw;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.host.core.base.BaseFragment;
import com.bytedance.sdk.dp.host.core.view.DPDrawTitleBar;
import com.bytedance.sdk.dp.host.core.view.tab.NewsPagerSlidingTab;
import com.bytedance.sdk.dp.host.core.view.tab.NewsViewPager;
import com.bytedance.sdk.dp.host.core.view.tab.TabFragmentPagerAdapter;
import com.bytedance.sdk.dp.host.core.view.tab.TabItem;
import com.bytedance.sdk.dp.proguard.bus.Event;
import com.bytedance.sdk.dp.proguard.bus.EventBus;
import com.bytedance.sdk.dp.proguard.bus.EventListener;
import com.bytedance.sdk.dp.proguard.event.FollowNoDataEvent;
import com.bytedance.sdk.dp.proguard.res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The draw widget's page: its title bar ({@link DPDrawTitleBar}, set from the widget's params)
 * over a pager of the widget's channels, one {@link DrawFragment} each. Channel type 2 gives the
 * recommend feed (page 0) and the follow feed (page 15), type 3 the follow feed alone (its empty
 * feed offers no way to the recommend one), any other type the recommend feed alone; content type
 * 2 shows the live feed (page 100) alone. Switching tabs pauses the feed left and plays the one
 * shown; tapping the shown tab refreshes it, with the bar's loading view up until its feed
 * answers; the follow feed's "去看推荐" ({@link FollowNoDataEvent}) moves to the recommend tab; the
 * bar's close button closes the activity that holds the page. Hiding the page pauses the shown
 * tab's video and showing it plays it on.
 */
class DrawTabsFragment extends BaseFragment {

    private final DPWidgetDrawParams params;
    private final List<Integer> pageTypes = new ArrayList<>();
    private final List<DrawFragment> pages = new ArrayList<>();
    private DPDrawTitleBar titleBar;
    private NewsViewPager pager;
    private int shown;
    private boolean paused;

    private final EventListener followNoDataListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            int recommend = pageTypes.indexOf(0);
            if (event instanceof FollowNoDataEvent && recommend >= 0 && pager != null) {
                pager.setCurrentItem(recommend);
            }
        }
    };

    DrawTabsFragment(DPWidgetDrawParams params, FragmentHost.FragmentCallback callback) {
        this.params = params;
        if (params.mDrawContentType == 2) {
            pageTypes.add(100);
        } else {
            if (params.mDrawChannelType != 3) {
                pageTypes.add(0);
            }
            if (params.mDrawChannelType == 2 || params.mDrawChannelType == 3) {
                pageTypes.add(15);
            }
        }
        for (int pageType : pageTypes) {
            DrawRequestBuilder request = DrawRequestBuilder.newBuilder();
            request.pageType = pageType;
            request.scene = params.mScene;
            request.adCodeId = params.mAdCodeId;
            request.nativeAdCodeId = params.mNativeAdCodeId;
            DrawFragment page = new DrawFragment();
            page.setWidgetParams(params);
            page.setRequestParams(request);
            page.setFragmentCallback(callback);
            pages.add(page);
        }
    }

    @Override
    protected Object getLayout() {
        return R.layout.ttdp_frag_draw_tabs;
    }

    @Override
    protected void initView(View rootView) {
        titleBar = findViewById(R.id.ttdp_draw_title_bar);
        pager = findViewById(R.id.ttdp_draw_tabs_pager);
        titleBar.setCloseClickListener(!params.mIsHideClose, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getHostActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        titleBar.applyParams(params);

        List<TabItem> items = new ArrayList<>();
        for (int pageType : pageTypes) {
            String title = getResources().getString(pageType == 15 ? R.string.ttdp_draw_tab_follow : R.string.ttdp_draw_tab_recommend);
            items.add(new TabItem(new NewsPagerSlidingTab.Tab(String.valueOf(pageType), title)));
        }
        TabFragmentPagerAdapter.FragmentProvider provider = new TabFragmentPagerAdapter.FragmentProvider() {
            @Override
            public BaseFragment createFragment(boolean preLoading, int index) {
                return pages.get(index);
            }
        };
        TabFragmentPagerAdapter adapter = isSupportFragment()
                ? new TabFragmentPagerAdapter(getContext(), getChildSupportManager(), provider)
                : new TabFragmentPagerAdapter(getContext(), getChildManager(), provider);
        adapter.setTabItems(items);
        pager.setAdapter(adapter);
        pager.setCurrentItem(shown, false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pages.get(shown).slideToInvisible();
                shown = position;
                // The tab shown takes the widget's pause or resume.
                if (paused) {
                    pages.get(position).pause();
                } else {
                    pages.get(position).resume();
                    pages.get(position).playCurrent();
                }
            }
        });

        NewsPagerSlidingTab tabs = titleBar.getTabsSlidingView();
        tabs.setTabTextColorNormal(0x99FFFFFF);
        tabs.setTabTextColorSelected(0xFFFFFFFF);
        tabs.setIndicatorColor(0xFFFFFFFF);
        tabs.setViewPager(pager);
        // A tap on the tab shown refreshes its feed; a tap on another tab moves there.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            final int index = i;
            strip.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index != pager.getCurrentItem()) {
                        pager.setCurrentItem(index);
                    } else {
                        titleBar.setLoadingVisible(true);
                        pages.get(index).refreshFromTab();
                    }
                }
            });
        }
        EventBus.getInstance().register(followNoDataListener);
    }

    @Override
    protected void onFragmentDestroyView() {
        EventBus.getInstance().unregister(followNoDataListener);
    }

    /** The feed of the tab shown. */
    DrawFragment shownPage() {
        return pages.get(shown);
    }

    /** The channel of the tab shown, as the feed's logs name it. */
    String shownChannel() {
        return pageTypes.get(shown) == 15 ? "follow" : "recommend";
    }

    DPDrawTitleBar getTitleBar() {
        return titleBar;
    }

    /** Hidden by the host (hide, or its visible hint off): the shown tab's video pauses. */
    @Override
    protected void onUserInvisible() {
        super.onUserInvisible();
        if (shownPage().findViewById(R.id.ttdp_draw_pager) != null) {
            shownPage().pauseCurrent();
        }
    }

    /** Shown again: the shown tab's video plays on, unless the widget is paused (both once its feed is made). */
    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        if (!paused && shownPage().findViewById(R.id.ttdp_draw_pager) != null) {
            shownPage().playCurrent();
        }
    }

    @Override
    public void refresh() {
        if (titleBar != null) {
            titleBar.setLoadingVisible(true);
        }
        shownPage().refresh();
    }

    @Override
    public void pause() {
        paused = true;
        shownPage().pause();
    }

    @Override
    public void resume() {
        paused = false;
        shownPage().resume();
    }

    @Override
    public void destroy() {
        super.destroy();
        for (DrawFragment page : pages) {
            page.destroy();
        }
    }
}
