/*
 * Shows a vertically scrolling feed of live-room cards and ad cards with pull-to-refresh,
 * load-more, status toasts and per-item stay-time reporting. initData registers the data-change
 * listener and builds the ad request config, and initView wires the views, the adapter, exposure
 * tracking and the scroll callbacks. The first resume after the views exist asks the presenter to
 * refresh, and the presenter answers through onLoaded, which fills or extends the adapter. Three
 * maps keyed by adapter position hold visibility timing and are cleared on every pause. params is
 * read in initData, initView and many callbacks; when it is null, empty strings, zeros and null
 * listeners are used instead.
 */
package com.bytedance.sdk.dp.host.core.bulivecard;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bytedance.sdk.dp.DPWidgetLiveCardParams;
import com.bytedance.sdk.dp.host.core.base.BaseContract;
import com.bytedance.sdk.dp.host.core.base.BaseFragment;
import com.bytedance.sdk.dp.host.core.view.DPLoadingView;
import com.bytedance.sdk.dp.host.core.view.dislike.DPDislikeRelativeLayout;
import com.bytedance.sdk.dp.host.core.view.dislike.DislikeDialogManager;
import com.bytedance.sdk.dp.host.core.view.news.DPNewsErrorView;
import com.bytedance.sdk.dp.host.core.view.news.DPNewsLoadMoreView;
import com.bytedance.sdk.dp.host.core.view.news.DPNewsRefreshView;
import com.bytedance.sdk.dp.host.core.view.refresh.DPRefreshLayout;
import com.bytedance.sdk.dp.host.core.view.rv.RecyclerScrollListener;
import com.bytedance.sdk.dp.host.core.view.rv.RecyclerViewExposer;
import com.bytedance.sdk.dp.proguard.ad.AdConfig;
import com.bytedance.sdk.dp.proguard.ad.AdManager;
import com.bytedance.sdk.dp.proguard.ad.AdModel;
import com.bytedance.sdk.dp.proguard.adapter2.MultiTypeAdapter;
import com.bytedance.sdk.dp.proguard.bus.Event;
import com.bytedance.sdk.dp.proguard.bus.EventListener;
import com.bytedance.sdk.dp.proguard.bus.EventBus;
import com.bytedance.sdk.dp.proguard.decoration.LinearDividerDecoration;
import com.bytedance.sdk.dp.proguard.event.DataChangeEvent;
import com.bytedance.sdk.dp.proguard.common.AdCardBinder;
import com.bytedance.sdk.dp.proguard.helper.ToastHelper;
import com.bytedance.sdk.dp.proguard.recycler.BaseItem;
import com.bytedance.sdk.dp.proguard.recycler.ItemFactory;
import com.bytedance.sdk.dp.proguard.livecard.LiveCardAdBinder;
import com.bytedance.sdk.dp.proguard.livecard.LiveFollowListBinder;
import com.bytedance.sdk.dp.proguard.liveitem.LiveRoomItemView;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.setting.PersonalSetting;
import com.bytedance.sdk.dp.proguard.tracker.ActivateTracker;
import com.bytedance.sdk.dp.utils.ScreenUtils;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.DrawHandler;
import com.bytedance.sdk.dp.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveCardFragment extends BaseFragment implements LiveCardContract.IView, DrawHandler.DrawHandlerCallback {

    private RelativeLayout errorToastLayout;
    private Button errorToastText;
    private DPRefreshLayout refreshLayout;
    private LiveCardRecyclerView recyclerView;
    private DPNewsErrorView errorView;
    private DPLoadingView loadingView;

    private MultiTypeAdapter adapter;

    private DPWidgetLiveCardParams params;
    private LinearLayoutManager layoutManager;
    private GradientDrawable toastBackground;
    private ActivateTracker feedLogger;
    private AdConfig cardRequest;
    /**
     * Guards recordVisibleEnter and recordVisibleExit so each runs once per resume/pause
     * transition, and blocks the automatic first refresh until the fragment is resumed.
     */
    private boolean isResumed = false;
    /**
     * Set only after a successful automatic refresh; later resumes just call refreshCard instead
     * of reloading.
     */
    private boolean hasRequested = false;
    /**
     * Keeps refreshIfNeeded from touching views before initView has bound them.
     */
    private boolean viewCreated = false;
    private NewsDetailParams viewStats;
    private DPNewsRefreshView refreshView;
    private DPNewsLoadMoreView loadMoreView;

    /**
     * Time in milliseconds at which a position became visible; 0 marks a timer whose stay has
     * already been reported.
     */
    private Map<Integer, Long> enterTimes = new HashMap<>();
    /**
     * Longest stay reported so far per position, passed along with each new report.
     */
    private Map<Integer, Long> maxStayTimes = new HashMap<>();
    /**
     * Show time copied from the FeedItem tag of the item view the first time a position is seen.
     */
    private Map<Integer, Long> itemFirstShowTimes = new HashMap<>();
    /**
     * Created with 30 and shared with every LiveCardAdBinder that the item factory creates.
     */
    private AdCardBinder<LiveCardAdBinder, AdModel> itemCache = new AdCardBinder<>(30);

    /**
     * Runs on the main looper; handleMsg does nothing, so it is only used to post the delayed
     * toast hide.
     */
    private DrawHandler mainHandler = new DrawHandler(Looper.getMainLooper(), this);

    /**
     * Registered in initData and unregistered in onFragmentDestroy; it forwards DataChangeEvent to
     * the presenter only once a presenter exists.
     */
    private EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (event instanceof DataChangeEvent && presenter != null) {
                ((NewsDetailSettings) presenter).onDataChanged();
            }
        }
    };

    public BaseContract.Presenter initPresenter() {
        return createPresenter();
    }

    /**
     * Passes viewStats and cardRequest as they are when this runs, so the presenter only gets the
     * tracker and ad config if initData has already set them.
     */
    public NewsDetailSettings createPresenter() {
        NewsDetailSettings settings = new NewsDetailSettings();
        settings.init(params, viewStats);
        settings.setAdRequest(cardRequest);
        return settings;
    }

    @Override
    public Object getLayout() {
        return R.layout.ttdp_frag_live_card;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Registration happens before the host-activity check, so the listener is registered even
        // when the ad request is skipped; onFragmentDestroy undoes it either way.
        EventBus.getInstance().register(eventListener);
        initTrackers();
        // Without a host activity, cardRequest stays null and is later handed as null to the
        // presenter and to each ad binder.
        if (getHostActivity() == null) {
            return;
        }
        initCardRequest();
    }

    /**
     * viewStats is replaced on every call while feedLogger is created only once; any exception is
     * logged and swallowed, leaving a field possibly null.
     */
    private void initTrackers() {
        try {
            viewStats = new NewsDetailParams();
            if (feedLogger == null) {
                feedLogger = new ActivateTracker(getContext(), "saas_live_square_sati", " live_ad_feed_card", null);
            }
        } catch (Throwable throwable) {
            LG.d("DPLiveCardFragment", "news log error: category");
        }
    }

    /**
     * The widget hash is params.hashCode(), the same key destroy() uses to release the
     * registration. Worked width: a 1080 px screen with padding 24 gives 1080 - 48 = 1032 px,
     * which is then converted to dp; height 0 is passed as is.
     */
    private void initCardRequest() {
        String code = params == null ? "" : params.mLiveCardCodeId;
        int codeHash = params == null ? 0 : params.hashCode();
        int padding = params == null ? 0 : params.mPadding;
        String scene = params == null ? "" : params.mScene;

        // width is the screen width minus both paddings, converted to dp
        cardRequest = AdConfig.create(scene).setCodeId(code)
                .setExtra((Map<String, String>) null)
                .setWidgetHash(codeHash).setCategory("saas_live_square_sati").setWidth(ScreenUtils.px2dp(ScreenUtils.getScreenWidth(InnerManager.getContext()) - padding * 2))
                .setHeight(0);
        AdManager.getInstance().register(2, cardRequest, params == null ? null : params.mAdListener);
    }

    @Override
    public void initView(View root) {
        errorToastLayout = findViewById(R.id.ttdp_live_error_toast_layout);
        errorToastText = findViewById(R.id.ttdp_live_error_toast_text);
        refreshLayout = findViewById(R.id.ttdp_live_card_refresh_layout);
        recyclerView = findViewById(R.id.ttdp_live_card_rv);
        errorView = findViewById(R.id.ttdp_live_error_view);
        loadingView = findViewById(R.id.ttdp_live_loading_view);
        // The toast methods recolor this drawable in place, so the button background must be a
        // GradientDrawable or this cast throws.
        toastBackground = (GradientDrawable) errorToastText.getBackground();
        // The pull-to-refresh listener and refresh header are attached only when mShowRefreshAnim
        // is set; load-more below is always attached.
        if (params != null && params.mShowRefreshAnim) {
            refreshLayout.setOnRefreshListener(new DPRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    ((NewsDetailSettings) presenter).refresh();
                }
            });
           refreshView = new DPNewsRefreshView(getContext());
           refreshLayout.setRefreshView(refreshView);
        }
        // Inflated with refreshLayout only for layout params (attach is false), then handed to the
        // layout as its footer.
        loadMoreView = (DPNewsLoadMoreView) LayoutInflater.from(getContext())
                .inflate(R.layout.ttdp_news_loadmore_view, refreshLayout, false);
        refreshLayout.setLoadView(loadMoreView);
        refreshLayout.setOnLoadListener(new DPRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                ((NewsDetailSettings) presenter).loadMore();
            }
        });
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Items are separated by a 3 dp white divider.
        LinearDividerDecoration decoration = new LinearDividerDecoration(1);
        decoration.setDividerSize(ScreenUtils.dp2px(3.0F));
        int color = getResources().getColor(R.color.ttdp_white_color);
        decoration.setDividerColor(color);
        recyclerView.addItemDecoration(decoration);
        // Live FeedItems become room views, ad FeedItems become ad binders sharing cardRequest,
        // itemCache and dislikeListener, and LiveCardHeaderData becomes the follow-list header;
        // any other data, including a FeedItem that is neither live nor ad, yields null.
        adapter = new MultiTypeAdapter(new ItemFactory() {
            @Override
            public BaseItem create(Object data) {
                if (data instanceof FeedItem) {
                    if (((FeedItem) data).isLive()) {
                        return new LiveRoomItemView(((FeedItem) data), recyclerView);
                    } else if (((FeedItem) data).isAd()) {
                        return new LiveCardAdBinder(((FeedItem) data), params, cardRequest, itemCache, dislikeListener);
                    }
                } else if (data instanceof LiveCardHeaderData) {
                    return new LiveFollowListBinder((LiveCardHeaderData) data);
                }
                return null;
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setItemViewCacheSize(10);
        // Visibility changes drive the stay-time maps: becoming visible starts a timer, becoming
        // hidden reports the elapsed stay.
        new RecyclerViewExposer().bind(recyclerView, new RecyclerViewExposer.ExposeCallback() {
            @Override
            public void onItemExpose(boolean isVisible, int position) {
                if (isVisible) {
                    markItemVisible(position);
                } else {
                    reportItemStay(position);
                }
            }
        });
        // Reaching the bottom triggers loadMore, reaching the top notifies the host listener, and
        // each scroll stop reports activation for the current scene; the threshold returned is 3.
        recyclerView.addOnScrollListener(new RecyclerScrollListener() {
            @Override
            public void onBottomReached() {
                super.onBottomReached();
                ((NewsDetailSettings) presenter).loadMore();
            }

            @Override
            public void onTopReached() {
                super.onTopReached();
                if (params != null && params.mListener != null) {
                    params.mListener.onDPLiveCardScrollTop(null);
                }
            }

            @Override
            public void onScrollIdle() {
                super.onScrollIdle();
                if (feedLogger != null) {
                    feedLogger.reportActivate(params == null ? "" : params.mScene);
                }
            }

            @Override
            public int getPreloadThreshold() {
                return 3;
            }
        });
        // When online, the error view is hidden only if a presenter exists to refresh; when
        // offline, the network toast is shown and hidden 1.5 seconds later.
        errorView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isActive(getContext())) {
                    if (presenter != null) {
                        ((NewsDetailSettings) presenter).refresh();
                        errorView.setVisibility(View.GONE);
                    }
                } else {
                    showNetworkErrorToast();
                    hideToastDelayed();
                }
            }
        });
        // Set last, so a resume arriving during setup cannot reach views that are still null.
        viewCreated = true;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        recordVisibleEnter();
        isResumed = true;
        refreshIfNeeded();
        if (feedLogger != null) {
            feedLogger.setSource(params == null ? "" : params.mScene);
        }
    }

    @Override
    public void onFragmentStop() {
        super.onFragmentStop();
        recyclerView.setCurrentCardPlaying(false);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        recordVisibleExit();
        itemFirstShowTimes.clear();
        enterTimes.clear();
        maxStayTimes.clear();
        isResumed = false;
        LiveCardRecyclerView rv = recyclerView;
        if (rv != null) {
            rv.setCurrentCardPlaying(false);
        }
        if (feedLogger != null) {
            feedLogger.cancelPending();
        }
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        EventBus.getInstance().unregister(eventListener);
    }

    @Override
    public void onLoaded(boolean refresh, List data) {
        List<Object> newsList = data;
        if (refresh) {
            recyclerView.setCurrentCardPlaying(false);
            recyclerView.setInit(true);
            if (params != null && params.mListener != null) {
                try {
                    params.mListener.onDPRefreshFinish();
                    LG.d("DPLiveCardFragment", "onDPRefreshFinish");
                } catch (Throwable e) {
                    LG.e("DPLiveCardFragment", "error occurred: IDPNewsListener.onDPRefreshFinish()", e);
                }
            }
            if (newsList == null) {
                if (!NetworkUtils.isActive(getContext())) {
                    showNetworkErrorToast();
                } else {
                    showNoUpdateToast();
                }
            } else if (newsList.isEmpty()) {
                showNoUpdateToast();
            } else {
                showUpdateToast(newsList);
            }
        } else if (!NetworkUtils.isActive(getContext())) {
            showNetworkErrorToast();
        }
        stopRefreshing();
        hideToastDelayed();
        hideLoading();
        if (newsList != null && !newsList.isEmpty()) {
            if (refresh) {
                List<Object> list = new ArrayList<>();

                // a refreshed list starts with the header item
                list.add(new LiveCardHeaderData());
                list.addAll(newsList);
                adapter.setItems(list);
            } else {
                adapter.addItems(newsList);
            }
        }
    }

    @Override
    public void handleMsg(Message msg) {

    }

    /**
     * Both flags are cleared because the load may have come from either a pull-to-refresh or a
     * load-more gesture.
     */
    private void stopRefreshing() {
        refreshLayout.setRefreshing(false);
        refreshLayout.setLoading(false);
    }

    /**
     * An existing nonzero enter time is kept, so repeated visible callbacks do not restart the
     * timer.
     */
    private void markItemVisible(int position) {
        Long time = enterTimes.get(position);
        if (time == null || time == 0L) {
            time = System.currentTimeMillis();
            enterTimes.put(position, time);
        }
        cacheItemTime(position);
    }

    /**
     * Only the first value per position is kept, and only when the item view is currently laid out
     * and tagged with a FeedItem; otherwise nothing is stored and a later call may try again.
     */
    private void cacheItemTime(int position) {
        if (itemFirstShowTimes.get(position) != null) {
            return;
        }
        if (layoutManager != null) {
            View itemView = layoutManager.findViewByPosition(position);
            if (itemView == null) {
                return;
            }
            Object tag = itemView.getTag();
            if (tag instanceof FeedItem) {
                long time = ((FeedItem) tag).getShowTime();
                itemFirstShowTimes.put(position, time);
            }
        }
    }

    /**
     * Returns -1 when no show time was cached or the cached value is 0.
     */
    private long getItemTime(int position) {
        Long time = itemFirstShowTimes.get(position);
        if (time == null || time == 0L) {
            return -1;
        }
        return time;
    }

    /**
     * Math.max guards the -1 returned when nothing is laid out; in that case lastVisible is also
     * -1, so the loop does not run.
     */
    private void recordVisibleEnter() {
        if (isResumed) {
            return;
        }
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            for (int i = Math.max(0, firstVisible); i <= lastVisible; i++) {
                markItemVisible(i);
            }
        }
    }

    private void recordVisibleExit() {
        if (!isResumed) {
            return;
        }
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            for (int i = Math.max(0, firstVisible); i <= lastVisible; i++) {
                reportItemStay(i);
            }
        }
    }

    // Reports the stay time of an item once it exceeds one second
    private void reportItemStay(int position) {
        // A missing or consumed enter time is reset to now, giving a stay of 0 that is not
        // reported.
        Long enterTime = enterTimes.get(position);
        if (enterTime == null || enterTime == 0L) {
            enterTime = System.currentTimeMillis();
            enterTimes.put(position, enterTime);
        }
        long currentStayTime = System.currentTimeMillis() - enterTime;
        Long maxStayTime = maxStayTimes.get(position);
        // The first call for a position stores its stay as the maximum even when it is one second
        // or less.
        if (maxStayTime == null) {
            maxStayTime = currentStayTime;
            maxStayTimes.put(position, maxStayTime);
        }
        // Example: entered at 10000, now 12500, so a stay of 2500 is reported with the larger of
        // 2500 and the stored maximum, then the timer is reset to 0. A stay of 800 reports nothing
        // and keeps the start time.
        if (currentStayTime > 1000) {
            maxStayTime = Math.max(currentStayTime, maxStayTime);
            maxStayTimes.put(position, maxStayTime);
            viewStats.reportStay(getItemTime(position), currentStayTime, maxStayTime, params == null ? "" : params.mScene);
            enterTimes.put(position, 0L);
        }
    }

    /**
     * Only the first resume with a presenter and network triggers a full refresh; every other
     * resume just calls refreshCard on the list.
     */
    private void refreshIfNeeded() {
        if (!viewCreated) {
            return;
        }
        if (presenter == null || hasRequested || !isResumed) {
            recyclerView.refreshCard();
        } else {
            // Offline leaves hasRequested false, so the next resume tries the automatic refresh
            // again.
            if (!NetworkUtils.isActive(getContext())) {
                errorView.setVisibility(View.VISIBLE);
                hideLoading();
                return;
            }
            errorView.setVisibility(View.GONE);
            ((NewsDetailSettings) presenter).refresh();
            hasRequested = true;
        }
    }

    /**
     * Width, height, text and colors are set on each call because the same button also serves the
     * update toasts; Color.parseColor throws IllegalArgumentException if a configured color string
     * cannot be parsed.
     */
    private void showNetworkErrorToast() {
        errorToastText.setText(getResources().getString(
                R.string.ttdp_news_error_toast_text));
        errorToastText.setLayoutParams(new RelativeLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.ttdp_news_error_toast_width),
                (int) getResources().getDimension(R.dimen.ttdp_news_toast_height)
        ));

        errorToastText.setTextColor(Color.parseColor(
                PersonalSetting.getInstance().getErrorToastTextColor()
        ));
        toastBackground.setColor(Color.parseColor(
                PersonalSetting.getInstance().getErrorToastBgColor()
        ));
        setToastVisible(true);
    }

    /**
     * With params present and mShowRefreshAnim off, toasts are always hidden; with null params the
     * requested visibility is applied.
     */
    private void setToastVisible(boolean visible) {
        if (params != null && !params.mShowRefreshAnim) {
            errorToastLayout.setVisibility(View.GONE);
        } else {
            errorToastLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Each call posts its own hide after 1500 ms; earlier posts are not cancelled.
     */
    private void hideToastDelayed() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setToastVisible(false);
            }
        }, 1500);
    }

    private void showUpdateToast(List<?> data) {
        List<?> list = data;
        if (list == null) {
            showNetworkErrorToast();
            return;
        }
        if (list.isEmpty()) {
            showNoUpdateToast();
        }
        // The count is the size of the list passed in, before onLoaded prepends the header; 8
        // loaded items are shown as 8.
        errorToastText.setText(String.format(
                getResources().getString(R.string.ttdp_news_update_toast_text_for_recommendation), list.size()
        ));
        errorToastText.setLayoutParams(new RelativeLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.ttdp_news_update_toast_width),
                (int) getResources().getDimension(R.dimen.ttdp_news_toast_height)
        ));
        errorToastText.setTextColor(Color.parseColor(
                PersonalSetting.getInstance().getUpdateToastTextColor()
        ));
        toastBackground.setColor(Color.parseColor(
                PersonalSetting.getInstance().getUpdateToastBgColor()
        ));
        setToastVisible(true);
    }

    /**
     * Uses the update colors but its own width dimension.
     */
    private void showNoUpdateToast() {
        errorToastText.setText(getResources().getString(R.string.ttdp_news_no_update_toast_text));
        errorToastText.setLayoutParams(new RelativeLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.ttdp_news_no_update_toast_width),
                (int) getResources().getDimension(R.dimen.ttdp_news_toast_height)
        ));
        errorToastText.setTextColor(Color.parseColor(
                PersonalSetting.getInstance().getUpdateToastTextColor()
        ));
        toastBackground.setColor(Color.parseColor(
                PersonalSetting.getInstance().getUpdateToastBgColor()
        ));
        setToastVisible(true);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    public void setParams(DPWidgetLiveCardParams params) {
        this.params = params;
    }

    /**
     * A null view removes the item at once; otherwise the item is removed and a toast shown only
     * when the dislike dialog invokes its callback.
     */
    private LiveCardListener dislikeListener = new LiveCardListener() {
        @Override
        public void onLiveCardRefresh(View v, BaseItem viewHolder, final FeedItem item) {
            if (v == null) {
                adapter.removeItem(item);
                return;
            }
            DislikeDialogManager.getInstance()
                    .show(getHostActivity(), v, new DPDislikeRelativeLayout.OutsideTouchCallback() {
                        @Override
                        public void call() {
                            adapter.removeItem(item);
                            ToastHelper.show(getHostActivity(), InnerManager.getContext().getResources().getString(R.string.ttdp_dislike_toast));
                        }
                    });
        }
    };

    @Override
    public void refresh() {
        if (getHostActivity() != null && !getHostActivity().isFinishing()) {
            ((NewsDetailSettings) presenter).refresh();
        }
    }

    @Override
    public void scrollToTop() {
        // Jumps to the first position without animation; does nothing before initView creates the
        // layout manager.
        if (layoutManager != null) {
            layoutManager.scrollToPosition(0);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (params != null) {
            AdManager.getInstance().release(params.hashCode());
        }
    }
}
