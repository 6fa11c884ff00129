/*
 * loadData hides the error view, shows the loading view and asks NewsChannelApi for the channels;
 * the callback hides loading and either builds the pages or shows the error view, whose retry runs
 * loadData again. showChannels fills the channels field, turns it into tab items and a pager
 * adapter, and hands the pager to the tab strip. The page provider reads that same field by index
 * when a page is made, so the tabs and the pages line up. refresh and scrollToTop reach the page
 * in front through the pager adapter.
 */
package com.bytedance.sdk.dp.proguard.news;

import android.view.View;

import com.bytedance.sdk.dp.DPWidgetNewsParams;
import com.bytedance.sdk.dp.host.core.base.BaseFragment;
import com.bytedance.sdk.dp.host.core.view.news.DPNewsErrorView;
import com.bytedance.sdk.dp.host.core.view.tab.NewsPagerSlidingTab;
import com.bytedance.sdk.dp.host.core.view.tab.NewsViewPager;
import com.bytedance.sdk.dp.host.core.view.tab.TabFragmentPagerAdapter;
import com.bytedance.sdk.dp.host.core.view.tab.TabItem;
import com.bytedance.sdk.dp.proguard.api.Callback;
import com.bytedance.sdk.dp.proguard.api.NewsChannelApi;
import com.bytedance.sdk.dp.proguard.model.NewsChannel;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.utils.LG;

import java.util.ArrayList;
import java.util.List;

/**
 * The news tabs page: it asks the server for the channels, shows one tab per channel over a pager
 * whose pages are the channels' {@link NewsListFragment}s, and shows the error view (tap to retry)
 * when the channels cannot be had. The host's refresh and scroll-to-top go to the page in front.
 */
class NewsTabsFragment extends BaseFragment {

    private final DPWidgetNewsParams params;
    /**
     * Filled anew by each showChannels; the provider looks up page index n here at creation time,
     * so it must hold the channels the tab items were built from.
     */
    private final List<NewsChannel> channels = new ArrayList<>();
    private NewsPagerSlidingTab tabs;
    private NewsViewPager pager;
    private View loadingView;
    private DPNewsErrorView errorView;
    private TabFragmentPagerAdapter pagerAdapter;

    NewsTabsFragment(DPWidgetNewsParams params) {
        this.params = params;
    }

    @Override
    protected Object getLayout() {
        return R.layout.ttdp_frag_news_tabs;
    }

    @Override
    protected void initView(View rootView) {
        tabs = findViewById(R.id.ttdp_news_tabs);
        pager = findViewById(R.id.ttdp_news_pager);
        loadingView = findViewById(R.id.ttdp_news_tabs_loading);
        errorView = findViewById(R.id.ttdp_news_tabs_error);
        errorView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    @Override
    protected void loadData() {
        errorView.setContentVisible(false);
        loadingView.setVisibility(View.VISIBLE);
        NewsChannelApi.requestChannels(new Callback<List<NewsChannel>>() {
            @Override
            public void onSuccess(List<NewsChannel> response) {
                loadingView.setVisibility(View.GONE);
                showChannels(response);
            }

            @Override
            public void onError(int code, String errorMsg, List<NewsChannel> response) {
                LG.e("NewsTabsFragment", "channels not loaded: " + code + ", " + errorMsg);
                loadingView.setVisibility(View.GONE);
                errorView.setContentVisible(true);
            }
        });
    }

    private void showChannels(List<NewsChannel> list) {
        // A response that lands after the fragment is no longer added is dropped, so no adapter or
        // child fragment manager is touched then.
        if (!isFragmentAdded()) {
            return;
        }
        // Cleared before filling, so a later successful load replaces the channels: three channels
        // loaded twice leave three, not six.
        channels.clear();
        channels.addAll(list);
        List<TabItem> items = new ArrayList<>();
        for (NewsChannel channel : channels) {
            items.add(new TabItem(new NewsPagerSlidingTab.Tab(channel.getCategory(), channel.getName())));
        }
        TabFragmentPagerAdapter.FragmentProvider provider = new TabFragmentPagerAdapter.FragmentProvider() {
            @Override
            public BaseFragment createFragment(boolean preLoading, int index) {
                return new NewsListFragment(params, channels.get(index).getCategory());
            }
        };
        // The child manager must be of the same kind, support or platform, as this fragment, since
        // the channel pages are placed under it.
        pagerAdapter = isSupportFragment()
                ? new TabFragmentPagerAdapter(getContext(), getChildSupportManager(), provider)
                : new TabFragmentPagerAdapter(getContext(), getChildManager(), provider);
        pagerAdapter.setTabItems(items);
        pager.setAdapter(pagerAdapter);
        tabs.setViewPager(pager);
    }

    private BaseFragment currentPage() {
        // Null until channels are shown, which makes refresh and scrollToTop do nothing before
        // then.
        return pagerAdapter == null ? null : pagerAdapter.getPage(pager.getCurrentItem());
    }

    @Override
    public void refresh() {
        BaseFragment page = currentPage();
        if (page != null) {
            page.refresh();
        }
    }

    @Override
    public void scrollToTop() {
        BaseFragment page = currentPage();
        if (page != null) {
            page.scrollToTop();
        }
    }
}
