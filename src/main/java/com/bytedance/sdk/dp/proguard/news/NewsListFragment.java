/*
 * Drives one channel's list through a NewsPresenter it sets up itself. The first load, a pull, the
 * error view's retry and the host's refresh all call the presenter's refresh with the channel and
 * FEED_TYPE, while scrolling near the end calls loadMore. onLoaded, the load callback this
 * fragment implements, is where the spinners are cleared and the adapter's items are replaced,
 * appended or filled from the cache. The item callback wires each bound row's dislike button to
 * the dislike sheet, and taps are reported through the same reporter the presenter was given at
 * setup.
 */
package com.bytedance.sdk.dp.proguard.news;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.dp.DPWidgetNewsParams;
import com.bytedance.sdk.dp.host.act.DPNewsDetailActivity;
import com.bytedance.sdk.dp.host.core.base.BaseContract;
import com.bytedance.sdk.dp.host.core.base.BaseFragment;
import com.bytedance.sdk.dp.host.core.bunewsdetail.DetailParams;
import com.bytedance.sdk.dp.host.core.view.news.DPNewsErrorView;
import com.bytedance.sdk.dp.host.core.view.refresh.DPDmtRefreshView;
import com.bytedance.sdk.dp.host.core.view.refresh.DPRefreshLayout;
import com.bytedance.sdk.dp.host.core.view.rv.LoadMoreScrollListener;
import com.bytedance.sdk.dp.proguard.adapter2.MultiTypeAdapter;
import com.bytedance.sdk.dp.proguard.api.DislikeApi;
import com.bytedance.sdk.dp.proguard.model.DislikeFilter;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.model.FeedLabel;
import com.bytedance.sdk.dp.proguard.model.FeedResponse;
import com.bytedance.sdk.dp.proguard.model.FeedTipItem;
import com.bytedance.sdk.dp.proguard.recycler.ItemViewFinder;
import com.bytedance.sdk.dp.proguard.request.FeedParser;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.result.ApiResult;
import com.bytedance.sdk.dp.proguard.result.ResponseCallback;
import com.bytedance.sdk.dp.utils.CryptoUtils;
import com.bytedance.sdk.dp.utils.JSON;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * The news list of one channel. It opens with the channel's first page, refreshes on pull (the
 * new page replaces the list), pages on when scrolled near the end, and shows the rows the
 * {@link NewsFeedAdapter} picks, with ads where the presenter put them. When the first load fails
 * it shows the channel's last list from the cache, else the error view (tap to retry). A tap on
 * an item opens its detail page; the dislike button opens the dislike sheet, and picking a label
 * removes the item and tells the server.
 */
public class NewsListFragment extends BaseFragment implements NewsLoadContract.LoadCallback {

    /** The list asks for one-column news pages. */
    static final int FEED_TYPE = 2;

    private final DPWidgetNewsParams params;
    private final String category;
    private NewsPresenter newsPresenter;
    private NewsReporter reporter;
    private NewsFeedAdapter adapter;
    private DPRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View loadingView;
    private DPNewsErrorView errorView;
    /**
     * Set once the no-more tip is appended, so a run of empty load-more pages adds a single tip;
     * each refreshed page clears it.
     */
    private boolean noMoreShown;

    public NewsListFragment(DPWidgetNewsParams params, String category) {
        this.params = params;
        this.category = category;
    }

    @Override
    protected Object getLayout() {
        return R.layout.ttdp_frag_news_list;
    }

    @Override
    protected BaseContract.Presenter createPresenter() {
        // initView passes newsPresenter.getAdRequest() to the adapter, so it relies on this having
        // run first; openDetail reports taps through the same reporter the presenter was set up
        // with.
        reporter = new NewsReporter(category);
        newsPresenter = new NewsPresenter();
        newsPresenter.setup(params, category, reporter, false, null, 0);
        newsPresenter.setAdRequest(null);
        return newsPresenter;
    }

    @Override
    protected void initView(View rootView) {
        refreshLayout = findViewById(R.id.ttdp_news_refresh_layout);
        recyclerView = findViewById(R.id.ttdp_news_rv);
        loadingView = findViewById(R.id.ttdp_news_loading);
        errorView = findViewById(R.id.ttdp_news_error_view);
        refreshLayout.setRefreshView(new DPDmtRefreshView(getContext()));
        refreshLayout.setOnRefreshListener(new DPRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                newsPresenter.refresh(category, FEED_TYPE);
            }
        });
        errorView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the error content for the spinner before asking again; onLoaded hides the
                // spinner and shows the error once more if the list is still empty.
                errorView.setContentVisible(false);
                loadingView.setVisibility(View.VISIBLE);
                newsPresenter.refresh(category, FEED_TYPE);
            }
        });
        adapter = new NewsFeedAdapter(getContext(), itemCallback, newsPresenter.getAdRequest(), params, category);
        adapter.setItemEventListener(new MultiTypeAdapter.OnItemEventListener() {
            @Override
            public void onItemClick(View itemView, Object item, ItemViewFinder holder, int position) {
                // Only non-ad FeedItems open a detail page and are reported; ads and rows of other
                // item types ignore the tap.
                if (item instanceof FeedItem && !((FeedItem) item).isAd()) {
                    openDetail((FeedItem) item, position);
                }
            }

            @Override
            public boolean onItemLongClick(View itemView, Object item, ItemViewFinder holder, int position) {
                return false;
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener() {
            @Override
            public void onLoadMore() {
                newsPresenter.loadMore(category, FEED_TYPE);
            }
        });
    }

    @Override
    protected void loadData() {
        loadingView.setVisibility(View.VISIBLE);
        newsPresenter.refresh(category, FEED_TYPE);
    }

    @Override
    public void onLoaded(boolean refresh, List items) {
        // Every result, failed or not, clears both the pull spinner and the first-load spinner.
        refreshLayout.setRefreshing(false);
        loadingView.setVisibility(View.GONE);
        // When the host set a listener, it hears of the end of each refresh, failed ones included,
        // but not of load-more results.
        if (refresh && params != null && params.mListener != null) {
            params.mListener.onDPRefreshFinish();
        }
        // A null list means the load failed. The cache is read only when the list is empty, so a
        // failed load-more or refresh keeps what is shown, and the error view appears only when
        // not even the cache gave items.
        if (items == null) {
            if (adapter.getItemCount() == 0) {
                List<Object> cached = readCache();
                if (!cached.isEmpty()) {
                    adapter.setItems(cached);
                }
            }
            errorView.setContentVisible(adapter.getItemCount() == 0);
            return;
        }
        // A refresh replaces everything, scrolls to the top and lets the no-more tip show again;
        // an empty load-more page appends that tip at most once, and a non-empty one is appended
        // as is.
        if (refresh) {
            noMoreShown = false;
            adapter.setItems(new ArrayList<Object>(items));
            recyclerView.scrollToPosition(0);
        } else if (items.isEmpty()) {
            if (!noMoreShown) {
                noMoreShown = true;
                adapter.addItem(new FeedTipItem(getResources().getString(R.string.ttdp_news_no_more)));
            }
        } else {
            adapter.addItems(new ArrayList<Object>(items));
        }
        // For example a refresh that returns an empty page leaves zero items, so the error view
        // shows.
        errorView.setContentVisible(adapter.getItemCount() == 0);
    }

    /**
     * The channel's cached list (what the presenter kept of the last pages), marked as from the
     * cache; empty when there is none or it does not decrypt.
     */
    private List<Object> readCache() {
        List<Object> items = new ArrayList<>();
        // The cached text and its salt sit under two keys, the channel and NewsPresenter.saltKey
        // of it; if either is missing or empty nothing is decrypted.
        String cache = PreferenceHelper.getNewsCache().getString(category);
        String salt = PreferenceHelper.getNewsCache().getString(NewsPresenter.saltKey(category));
        if (TextUtils.isEmpty(cache) || TextUtils.isEmpty(salt)) {
            return items;
        }
        try {
            // The decrypted text must be a JSON array; it is wrapped as the data field of a page
            // object so FeedParser.parse can read it like a page.
            JSONObject page = new JSONObject().put("data", JSON.buildArr(CryptoUtils.decrypt(cache, salt)));
            FeedResponse response = FeedParser.parse(page);
            for (FeedItem item : response.getFeedList()) {
                item.setFromCache(true);
                items.add(item);
            }
        } catch (Throwable e) {
            // Any failure in decrypting, building the array or parsing is logged, and the items
            // added before it are still returned, usually none.
            LG.e("NewsListFragment", "news cache of " + category + " not readable", e);
        }
        return items;
    }

    private void openDetail(FeedItem feed, int position) {
        // The scene is null when there are no params; the position is the adapter position the
        // click listener got.
        reporter.reportClick(feed, position, params == null ? null : params.mScene);
        DPNewsDetailActivity.start(DetailParams.obtain()
                .setRelated(false, 0L)
                .setCategory(category)
                .setFeed(feed)
                .setWidgetParams(params));
    }

    private void showDislike(final FeedItem feed) {
        DislikeDialog.create(getContext(), feed, new DislikeDialog.DislikeListener() {
            @Override
            public void onLabelClick(FeedLabel label) {
                // The item leaves the list before the server is told, so it is gone whether or not
                // the call succeeds; a failed call is only logged.
                adapter.applyDislike(feed.getGroupId(), true);
                adapter.removeItem(feed);
                // No label, or a label without an id, sends a null filter; otherwise the filter
                // holds only that label's id.
                DislikeFilter filter = label == null || label.getId() == null ? null
                        : new DislikeFilter(Collections.singletonList(label.getId()));
                DislikeApi.postDislike(category, feed.getTitle(), String.valueOf(feed.getGroupId()), filter,
                        new ResponseCallback<ApiResult<Object>>() {
                            @Override
                            public void onSuccess(ApiResult<Object> response) {
                                LG.d("NewsListFragment", "dislike sent: " + feed.getGroupId());
                            }

                            @Override
                            public void onError(int code, String errorMsg, ApiResult<Object> response) {
                                LG.e("NewsListFragment", "dislike not sent: " + code + ", " + errorMsg);
                            }
                        });
            }
        }).show();
    }

    private final NewsFeedAdapter.ItemCallback itemCallback = new NewsFeedAdapter.ItemCallback() {
        @Override
        public void onItemBound(View itemView, final Object feedItem) {
            View dislike = itemView.findViewById(R.id.ttdp_news_item_dislike);
            if (dislike != null && feedItem instanceof FeedItem) {
                dislike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDislike((FeedItem) feedItem);
                    }
                });
            }
        }

        @Override
        public boolean hasItems() {
            return adapter != null && adapter.getItemCount() > 0;
        }
    };

    @Override
    public void refresh() {
        // Does nothing before initView has found the refresh layout; otherwise the pull spinner
        // shows until onLoaded clears it.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
            newsPresenter.refresh(category, FEED_TYPE);
        }
    }

    @Override
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }
}
