/*
 * Loads pages of a news list for one channel. It times each load, keeps an encrypted cache of the
 * latest items and puts ad placeholders between the items handed to the view. setup and then
 * setAdRequest must run before refresh or loadMore, since requests read params.mScene and ad
 * events are matched by the ad slot's code id. Each request goes through requestNews, whose
 * callback times the load and may cache the feed. It then either passes the items through
 * insertAds to the view at once, or parks them in pendingFirstAd until an AdLoadedEvent or a
 * delayed handler message releases them through handleMsg. Ad spacing state carries over from page
 * to page and is reset only when a refresh succeeds.
 */
package com.bytedance.sdk.dp.proguard.news;

import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bytedance.sdk.dp.DPWidgetNewsParams;
import com.bytedance.sdk.dp.host.core.base.BasePresenter;
import com.bytedance.sdk.dp.proguard.ad.AdConfig;
import com.bytedance.sdk.dp.proguard.ad.AdLoadSettings;
import com.bytedance.sdk.dp.proguard.ad.AdManager;
import com.bytedance.sdk.dp.proguard.ad.AdStatsManager;
import com.bytedance.sdk.dp.proguard.event.AdLoadedEvent;
import com.bytedance.sdk.dp.proguard.api.Callback;
import com.bytedance.sdk.dp.proguard.api.ErrorMessages;
import com.bytedance.sdk.dp.proguard.bus.Event;
import com.bytedance.sdk.dp.proguard.bus.EventBus;
import com.bytedance.sdk.dp.proguard.bus.EventListener;
import com.bytedance.sdk.dp.proguard.feed.FeedAdItem;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.helper.AdUtils;
import com.bytedance.sdk.dp.proguard.model.FeedResponse;
import com.bytedance.sdk.dp.proguard.api.CommentUrlBuilder;
import com.bytedance.sdk.dp.proguard.request.FeedRequestBuilder;
import com.bytedance.sdk.dp.proguard.settings.DPSettings;
import com.bytedance.sdk.dp.utils.CryptoUtils;
import com.bytedance.sdk.dp.utils.DrawHandler;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.JSON;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.PreferenceHelper;
import com.bytedance.sdk.dp.utils.SignUtils;
import com.bytedance.sdk.dp.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DrawHandlerCallback so messages posted to mainHandler come back to handleMsg.
 */
class NewsPresenter extends BasePresenter<NewsLoadContract.LoadCallback> implements
        NewsLoadContract.NewsView, DrawHandler.DrawHandlerCallback {

    /**
     * Holds the start time and load kind (0 open, 1 refresh, 2 loadmore) of one request, kept in
     * timers under the request callback's hash code.
     */
    private static class Timing {

        long start;
        int index;

        Timing markStart() {
            this.start = SystemClock.elapsedRealtime();
            return this;
        }

        Timing setIndex(int index) {
            this.index = index;
            return this;
        }

        long elapsedMillis() {
            return SystemClock.elapsedRealtime() - start;
        }
    }

    /**
     * A successful response whose delivery waits for the first ad, with its refresh flag kept so
     * onLoaded later gets the same value.
     */
    private static class PendingFirstAd {
        boolean refresh;
        FeedResponse response;

        PendingFirstAd(boolean refresh, FeedResponse response) {
            this.refresh = refresh;
            this.response = response;
        }
    }

    private String channel;
    private DPWidgetNewsParams params;
    private Map<String, Object> extraParams;
    /**
     * 0 makes each successful load also update the encrypted channel cache; other values skip
     * caching.
     */
    private int mode;
    private NewsReporter reporter;
    /**
     * Set while a request is in flight; requestNews ignores calls until a callback clears it.
     */
    private boolean isLoading = false;
    /**
     * firstAdPending, midAdPending and itemsSinceAd track ad placement across pages; only a
     * successful refresh resets them.
     */
    private boolean firstAdPending = true;
    private boolean midAdPending = true;
    private int itemsSinceAd = 0;
    /**
     * Running position in the list with ads included, reported on fill failures; only insertAds
     * changes it and nothing here resets it.
     */
    private int itemIndex = -1;
    /**
     * page resets to 1 on the first load and rises on each refresh; loadMorePage counts load-mores
     * since the last open or refresh, and 0 tells cacheFeed to replace rather than append.
     */
    private int page = 1;
    private int loadMorePage = 0;
    private boolean isFirstLoad = true;
    private boolean autoRefresh = false;
    /**
     * Code id of adParams, matched against AdLoadedEvent to release a held response.
     */
    private String adId;
    private AdConfig adParams;
    /**
     * Non-null only while a response waits for the first ad.
     */
    private PendingFirstAd pendingFirstAd;

    /**
     * Bound to the main looper, so handleMsg and the delayed first-ad timeout run on the main
     * thread.
     */
    private DrawHandler mainHandler = new DrawHandler(Looper.getMainLooper(), this);
    private Map<Integer, Timing> timers = new ConcurrentHashMap<>();

    @Override
    public void loadMore(String category, int feedType) {
        requestNews(false, category, feedType);
    }

    @Override
    public void refresh(String category, int feedType) {
        requestNews(true, category, feedType);
    }

    /**
     * Shared by refresh and loadMore: picks the action and page counters, starts a timer keyed by
     * the callback, then sends the request through CommentUrlBuilder.
     */
    private void requestNews(boolean refresh, String category, int feedType) {
        // Overlapping calls are dropped, not queued.
        if (isLoading) {
            return;
        }
        isLoading = true;

        if (refresh) {
            LG.d("NewsPresenter", "onDPRefreshStart");
            if ((params != null) && (params.mListener != null)) {
                params.mListener.onDPRefreshStart();
            }
        }

        if ((params != null) && (params.mListener != null)) {
            params.mListener.onDPRequestStart(null);
            LG.d("NewsPresenter", "onDPRequestStart");
        }

        String action;
        int index = 0;
        // Example: the first call sends open with page 1; a later refresh sends page 2; a loadmore
        // after that keeps page 2 and sets loadMorePage to 1.
        if (isFirstLoad) {
            action = "open";
            page = 1;
            loadMorePage = 0;
        } else if (refresh) {
            action = "refresh";
            page++;
            loadMorePage = 0;
            index = 1;
        } else {
            action = "loadmore";
            loadMorePage++;
            index = 2;
        }

        String pid = null;
        // The ad parameter is attached only for the __all__ category and only when the settings
        // switch is 1; otherwise pid stays null.
        if (DPSettings.getInstance().getFeedAdParamSwitch() == 1 && category != null && category.equals("__all__")) {
            pid = AdManager.getInstance().getAdParam(adParams);
        }

        Callback<FeedResponse> callback = new Callback<FeedResponse>() {
            @Override
            public void onSuccess(FeedResponse response) {
                isFirstLoad = false;
                LG.d("NewsPresenter", "news response: " + response.getFeedList()
                        .size());
                isLoading = false;
                // A refresh restarts ad placement from the top of the new list and drops any held
                // older response.
                if (refresh) {
                    firstAdPending = true;
                    midAdPending = true;
                    itemsSinceAd = 0;
                    pendingFirstAd = null;
                }
                if (reporter != null) {
                    // Inside the anonymous callback, hashCode() is the callback's own, so this
                    // finds the timer started for this request.
                    NewsPresenter.Timing timing = getTiming(hashCode());
                    removeTiming(hashCode());
                    reporter.reportLoad(timing.elapsedMillis(), timing.index, autoRefresh ? 1 : 0, 0, params.mScene);
                }
                // The page counters were already updated for this request, so cacheFeed's
                // loadMorePage check tells an open or refresh from a loadmore.
                if (mode == 0) {
                    cacheFeed(response.getCursor());
                }
                // Hold the result back until the first ad arrives or the wait time runs out
                if (!AdUtils.isAdDisabled(category) && firstAdPending && !AdManager.getInstance().hasAd(adParams, 0)) {
                    // Held only when ads are on for the category, the first ad is still to be
                    // placed and no ad is ready at index 0; message 1 then fires after the ad wait
                    // time plus 500 ms (3000 becomes 3500) unless an AdLoadedEvent sends it
                    // sooner.
                    pendingFirstAd = new PendingFirstAd(refresh, response);
                    mainHandler.sendEmptyMessageDelayed(1, AdLoadSettings.getInstance()
                            .getWaitTime() + 500L);
                } else {
                    // No wait is needed, so the ad listener is dropped and the items go straight
                    // through insertAds.
                    EventBus.getInstance()
                            .unregister(adLoadListener);
                    isLoading = false;
                    if (view != null) {
                        view.onLoaded(refresh, insertAds(response.getFeedList()));
                    }
                }

                // The listener gets the results at once, even while the view's copy is held for
                // the ad.
                dispatchResult(response);
            }

            @Override
            public void onError(int code, String msg, FeedResponse response) {
                LG.d("NewsPresenter", "news error: " + code + ", " + msg);
                isLoading = false;
                if (reporter != null) {
                    Timing timing = getTiming(hashCode());
                    removeTiming(hashCode());
                    reporter.reportLoad(timing.elapsedMillis(), timing.index, autoRefresh ? 1 : 0, code,
                            params.mScene);
                }
                if (view != null) {
                    view.onLoaded(refresh, null);
                }
                // The view receives null items before the listener hears of the failure.
                onRequestFail(code, msg, response);
            }
        };
        // The timer needs the callback's hash code as its key, so it can only start once the
        // callback exists; the request that could run it is sent only below.
        getTiming(callback.hashCode()).markStart()
                .setIndex(index);

        FeedRequestBuilder builder = FeedRequestBuilder.create()
                .adParam(pid)
                .category(category)
                .action(action)
                .page(page);

        // feedType 2 asks for the single_feed type and 1 the default type; any other value sends
        // nothing, so no callback runs to clear isLoading.
        if (feedType == 2) {
            CommentUrlBuilder.getInstance()
                    .request(callback, builder.type("single_feed")
                            .scene(params.mScene), extraParams);
        } else {
            if (feedType == 1) {
                CommentUrlBuilder.getInstance()
                        .request(callback, builder.scene(params.mScene), extraParams);
            }
        }
    }

    // Stores the feed items (without cell type 1871) encrypted in the channel cache
    private void cacheFeed(String response) {
        // The string is parsed as a JSON object whose data array holds the items; a missing array
        // counts as zero items.
        JSONObject jsonObject = JSON.build(response);
        JSONArray allItems = JSON.getJsonArray(jsonObject, "data");

        JSONArray pendingItems = JSON.buildArr();

        int length = (allItems == null) ? 0 : allItems.length();
        for (int i = 0; i < length; i++) {
            JSONObject item = allItems.optJSONObject(i);
            // Items lacking cell_type read as -1 and are kept.
            if (JSON.getInt(item, "cell_type", -1) != 1871) {
                pendingItems.put(item);
            }
        }

        // After an open or refresh the cache is replaced under a new salt; an empty result leaves
        // the old cache and salt in place.
        if (loadMorePage == 0) {
            if (pendingItems.length() > 0) {
                String salt = SignUtils.generateSalt();
                PreferenceHelper.getNewsCache()
                        .put(channel, CryptoUtils.encrypt(pendingItems.toString(), salt));
                PreferenceHelper.getNewsCache()
                        .put(saltKey(channel), salt);
            }
        } else {
            // After a loadmore the new items are appended to the decrypted cache and re-encrypted
            // with its existing salt.
            String cache = PreferenceHelper.getNewsCache()
                    .getString(channel);
            String salt = PreferenceHelper.getNewsCache()
                    .getString(saltKey(channel));
            // There is nothing to append to until an open or refresh has cached a page.
            if (TextUtils.isEmpty(cache)) {
                return;
            }
            JSONArray cacheArray = JSON.buildArr(CryptoUtils.decrypt(cache, salt));
            // A JSONException while copying items skips the write, leaving the stored cache
            // unchanged.
            try {
                if (cacheArray != null) {
                    for (int i = 0; i < pendingItems.length(); i++) {
                        // The array grows with each put, so its length alone counts what is kept:
                        // with 15 cached and 10 new, 5 are added (15 to 20).
                        if (cacheArray.length() < 20) {
                            cacheArray.put(pendingItems.get(i));
                        }
                    }
                    PreferenceHelper.getNewsCache()
                            .put(channel, CryptoUtils.encrypt(cacheArray.toString(),
                                    salt));
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Where a channel's cache salt is kept: each channel has its own, since each channel's cache is
     * replaced under a fresh salt on its own open or refresh.
     */
    static String saltKey(String channel) {
        return "key_salt_" + channel;
    }

    /** The ad slot of this list, as {@link #setAdRequest} set it. */
    public AdConfig getAdRequest() {
        return adParams;
    }

    @Override
    public void setView(NewsLoadContract.LoadCallback callback) {
        super.setView(callback);
        // The ad listener is registered when a view attaches; onSuccess unregisters it when no
        // wait is needed, and the listener unregisters itself once its ad arrives.
        EventBus.getInstance()
                .register(adLoadListener);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getInstance()
                .unregister(adLoadListener);
        // Clearing every message stops a pending first-ad timeout from delivering a held response
        // after detach.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void handleMsg(Message msg) {
        // Message 1: the first ad has loaded or the wait for it has timed out
        if (msg.what == 1) {
            // Both the timeout and an ad event can post message 1, so the other copy is removed;
            // clearing pendingFirstAd shows the held response only once.
            mainHandler.removeMessages(1);
            isLoading = false;
            if (view != null && pendingFirstAd != null) {
                LG.d("NewsPresenter", "news msg: first ad come");
                view.onLoaded(pendingFirstAd.refresh, insertAds(pendingFirstAd.response.getFeedList()));
                pendingFirstAd = null;
            }
        }
    }

    /**
     * Each placeholder goes before the item whose count reaches the threshold. Null input returns
     * null, and a channel with ads off gets a plain copy.
     */
    private List<Object> insertAds(List<FeedItem> feeds) {
        if (feeds == null) {
            return null;
        }

        if (AdUtils.isAdDisabled(channel)) {
            List<Object> data = new ArrayList<>();
            for (Object feed : feeds) {
                data.add((FeedItem) feed);
            }
            return data;
        }

        int firstAdPos = DPSettings.getInstance()
                .getNewsFirstAdPos();
        int followAdSep = DPSettings.getInstance()
                .getNewsFollowAdSep();
        int followAdPos = DPSettings.getInstance()
                .getNewsFollowAdPos();

        // The first ad never goes above the leading stick/top items
        if (firstAdPending) {
            // stickCount becomes the index of the first ordinary item, or the full size if all are
            // stick/top. Example: stick, top, normal gives 2, plus 1 is 3, so firstAdPos is at
            // least 3 and the ad lands after the two pinned items.
            int stickCount = feeds.size();
            for (int i = 0; i < feeds.size(); i++) {
                FeedItem item = feeds.get(i);
                if (!item.isStick() && !item.isTop()) {
                    stickCount = i;
                    break;
                }
            }
            stickCount = stickCount + 1;
            firstAdPos = Math.max(firstAdPos, stickCount);
        }

        int count = 0;
        List<Object> newFeeds = new ArrayList<>();
        for (Object o : feeds) {
            FeedItem feed = (FeedItem) o;
            itemsSinceAd = itemsSinceAd + 1;
            itemIndex = itemIndex + 1;
            // itemsSinceAd counts from the last ad placed and keeps counting across pages; with
            // firstAdPos 3 the first ad goes before the third item.
            if (firstAdPending && itemsSinceAd >= firstAdPos) {
                firstAdPending = false;
                // count is the number of ads already placed in this batch, passed as hasAd's
                // second argument.
                if (AdManager.getInstance().hasAd(adParams, count)) {
                    addAdPlaceholder(newFeeds);
                    count++;
                    itemIndex = itemIndex + 1;
                } else {
                    // A failed slot still clears its pending flag but leaves itemsSinceAd as it
                    // is, so the next stage can fire on the very next item.
                    reportAdFillFail(firstAdPos, followAdSep, followAdPos);
                }
            } else if ((!firstAdPending) && midAdPending && itemsSinceAd >= followAdPos - 1) {
                midAdPending = false;
                if (AdManager.getInstance().hasAd(adParams, count)) {
                    addAdPlaceholder(newFeeds);
                    count++;
                    itemIndex = itemIndex + 1;
                } else {
                    reportAdFillFail(firstAdPos, followAdSep, followAdPos);
                }
            } else if ((!firstAdPending) && (!midAdPending) && (itemsSinceAd >= followAdSep
                    - 1)) {
                if (AdManager.getInstance().hasAd(adParams, count)) {
                    addAdPlaceholder(newFeeds);
                    count++;
                    itemIndex = itemIndex + 1;
                } else {
                    reportAdFillFail(firstAdPos, followAdSep, followAdPos);
                }
            }
            newFeeds.add(feed);
        }
        return newFeeds;
    }

    /**
     * Resetting itemsSinceAd restarts spacing from this ad.
     */
    private void addAdPlaceholder(List<Object> newFeeds) {
        itemsSinceAd = 0;
        newFeeds.add(new FeedAdItem());
    }

    /**
     * Must run before setAdRequest and any request, since those read params, channel and
     * extraParams and requests dereference params.mScene.
     */
    public void setup(DPWidgetNewsParams params, String channel, NewsReporter reporter, boolean reportStatus,
                      Map<String, Object> extraParams, int mode) {
        this.autoRefresh = reportStatus;
        this.reporter = reporter;
        this.channel = channel;
        this.params = params;
        this.extraParams = extraParams;
        this.mode = mode;
    }

    public void setAdRequest(AdConfig adConfig) {
        // With no config given, one is built from the widget params: width is screen width minus
        // padding on both sides, in dp (a 1080 px screen with 30 px padding gives 1020 px before
        // conversion), height 0. It is registered and its first ad preloaded ahead of the first
        // page.
        if (adConfig == null && params != null) {
            this.adParams = AdConfig.create(params.mScene)
                    .setCodeId(params.mNewsListAdCodeId)
                    .setExtra(extraParams)
                    .setWidgetHash(params.hashCode())
                    .setCategory(channel)
                    .setWidth(ScreenUtils.px2dp(ScreenUtils.getScreenWidth(InnerManager.getContext())
                            - params.mPadding * 2))
                    .setHeight(0);

            AdManager.getInstance()
                    .register(2, adParams,
                            params == null ? null : params.mAdListener);
            AdManager.getInstance().preload(adParams, 0);
        } else {
            // Otherwise the given config is used as it stands, which is null when both it and
            // params are null.
            this.adParams = adConfig;
        }
        // adId follows whichever config is kept and is what adLoadListener matches.
        if (adParams != null) {
            adId = adParams.getCodeId();
        }
    }

    private EventListener adLoadListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (event instanceof AdLoadedEvent) {
                AdLoadedEvent adEvent = (AdLoadedEvent) event;
                // Only an ad for this list's code id releases the held response: the delayed
                // timeout is cancelled and message 1 is sent at once.
                if (adId != null && adId.equals(adEvent.getCodeId())) {
                    mainHandler.removeMessages(1);
                    EventBus.getInstance()
                            .unregister(adLoadListener);
                    mainHandler.sendEmptyMessage(1);
                }
            }
        }
    };

    /**
     * Failure callbacks carry req_id when a response came back with the error.
     */
    private void onRequestFail(int code, String message, FeedResponse response) {
        if ((params == null) || (params.mListener == null)) {
            return;
        }

        if (response == null) {
            params.mListener.onDPRequestFail(code, message, null);
            LG.d("NewsPresenter", "onDPRequestFail: code = " + code + ", msg = " + message);
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("req_id", response.getReqId());
            params.mListener.onDPRequestFail(code, message, map);
            LG.d("NewsPresenter", "onDPRequestFail: code = " + code + ", msg = " + message
                    + ", map = " + map.toString());
        }
    }

    /**
     * A null response or empty list reaches the listener as error -3; otherwise it gets one map of
     * fields per item, in list order.
     */
    private void dispatchResult(FeedResponse response) {
        if ((params == null) || (params.mListener == null)) {
            return;
        }

        if (response == null) {
            params.mListener.onDPRequestFail(-3, ErrorMessages.getErrorMessage(-3), null);
            LG.d("NewsPresenter", "onDPRequestFail: code = -3, msg = " + ErrorMessages.getErrorMessage(-3));
        } else {
            List<FeedItem> feedItemList = response.getFeedList();
            if (feedItemList == null || feedItemList.isEmpty()) {
                params.mListener.onDPRequestFail(-3, ErrorMessages.getErrorMessage(-3), null);
                LG.d("NewsPresenter", "onDPRequestFail: code = -3, msg = " + ErrorMessages.getErrorMessage(-3));
            } else {
                List<Object> dramaList = new ArrayList<>();
                Map<String, Object> m = new HashMap<>();
                for (FeedItem feedItem : feedItemList) {
                    m.put("req_id", response.getReqId());
                    m.put("group_id", feedItem.getGroupId());
                    m.put("title", feedItem.getTitle());
                    m.put("video_duration", feedItem.getVideoDuration());
                    m.put("video_size", feedItem.getVideoSize());
                    m.put("category", feedItem.getCategory());
                    // author_name is left out when an item has no author.
                    if (feedItem.getAuthor() != null) {
                        m.put("author_name", feedItem.getAuthor().getName());
                    }
                    m.put("content_type", feedItem.getContentType());
                    m.put("is_stick", feedItem.isStick());
                    m.put("cover_list", feedItem.getCoverList());
                    dramaList.add(m);
                    // Each item gets a fresh map, so no two entries share one.
                    m = new HashMap<>();
                }
                params.mListener.onDPRequestSuccess(dramaList);
                for (int i = 0; i < dramaList.size(); i++) {
                    LG.d("NewsPresenter",
                            "onDPRequestSuccess i = " + i + ", map = " + ((Map<String, Object>) dramaList.get(
                                    i)).toString());
                }
            }
        }
    }


    /**
     * Reports the missed slot with the current itemIndex to stats, and to the host ad listener
     * only when both it and the ad config exist.
     */
    private void reportAdFillFail(int firstAdPos, int followAdSep, int followAdPos) {
        AdStatsManager.getInstance()
                .reportFillFail(adParams, firstAdPos, followAdSep, followAdPos, itemIndex);

        if (params != null && params.mAdListener != null && adParams != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("ad_id", adParams.getCodeId());
            map.put("ad_first_pos", firstAdPos);
            map.put("ad_follow_sep", followAdSep);
            map.put("ad_follow_pos", followAdPos);
            params.mAdListener.onDPAdFillFail(map);
        }
    }

    /**
     * Creates the entry on first use, so a lookup never returns null.
     */
    private Timing getTiming(int key) {
        NewsPresenter.Timing timing = timers.get(key);
        if (timing == null) {
            timing = new Timing();
            timers.put(key, timing);
        }
        return timing;
    }

    private void removeTiming(int key) {
        timers.remove(key);
    }

}
