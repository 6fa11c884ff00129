package com.bytedance.sdk.dp.host.core.bulivecard;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.dp.DPWidgetLiveCardParams;
import com.bytedance.sdk.dp.IDPNewsListener;
import com.bytedance.sdk.dp.host.core.base.BasePresenter;
import com.bytedance.sdk.dp.proguard.ad.AdConfig;
import com.bytedance.sdk.dp.proguard.ad.AdManager;
import com.bytedance.sdk.dp.proguard.api.LiveCardApi;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.model.FeedResponse;
import com.bytedance.sdk.dp.proguard.result.ResponseCallback;
import com.bytedance.sdk.dp.utils.LG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The live card's presenter: loads the live rooms of the live card's category page by page and
 * hands each page to the page ({@link LiveCardContract.IView#onLoaded}) on the main thread.
 * A refresh loads the first page again; loading more asks for the rooms after those loaded, until
 * the server says there are no more. A refresh always goes out and the answer of any earlier
 * request is then dropped; loading more is skipped while a request runs, and after the last page
 * it reports an empty page. Ad slots stay in the list only when the card's ad slot is registered
 * (it has an ad code id), and their ads are loaded ahead. The host's listener hears each request
 * start, succeed (one map per item) or fail, and the log gets each page.
 */
public class NewsDetailSettings extends BasePresenter<LiveCardContract.IView> {

    private static final String TAG = "LiveCardPresenter";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DPWidgetLiveCardParams params;
    private NewsDetailParams logger;
    private AdConfig adRequest;

    private boolean loading;
    /** Counts the requests; only the answer of the latest one is used. */
    private int generation;
    private boolean hasMore = true;
    /** Rooms loaded so far: the cursor of the next page. */
    private int roomCount;

    public void init(DPWidgetLiveCardParams params, NewsDetailParams logger) {
        this.params = params;
        this.logger = logger;
    }

    /**
     * The ad slot config of the card's ad slots.
     */
    public void setAdRequest(AdConfig adRequest) {
        this.adRequest = adRequest;
    }

    public void refresh() {
        load(true);
    }

    public void loadMore() {
        if (!hasMore) {
            if (view != null) {
                view.onLoaded(false, new ArrayList<>());
            }
            return;
        }
        load(false);
    }

    /**
     * The content behind the list changed elsewhere: the list is loaded again from the top.
     */
    public void onDataChanged() {
        load(true);
    }

    private void load(final boolean refresh) {
        if (loading && !refresh) {
            return;
        }
        loading = true;
        final int current = ++generation;
        final IDPNewsListener listener = params == null ? null : params.mListener;
        if (listener != null) {
            listener.onDPRequestStart(null);
        }
        LiveCardApi.requestFeed(NewsDetailParams.CATEGORY, refresh ? 0 : roomCount, new ResponseCallback<FeedResponse>() {
            @Override
            public void onSuccess(final FeedResponse response) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (current == generation) {
                            onPage(refresh, response, listener);
                        }
                    }
                });
            }

            @Override
            public void onError(final int code, final String errorMsg, final FeedResponse response) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (current == generation) {
                            onFail(refresh, code, errorMsg, response, listener);
                        }
                    }
                });
            }
        });
    }

    private void onPage(boolean refresh, FeedResponse response, IDPNewsListener listener) {
        loading = false;
        boolean withAds = AdManager.getInstance().getAdParam(adRequest) != null;
        List<Object> items = new ArrayList<>();
        List<Object> described = new ArrayList<>();
        int rooms = 0;
        int slots = 0;
        for (FeedItem item : response.getFeedList()) {
            if (item.isLive()) {
                rooms++;
            } else if (!item.isAd() || !withAds) {
                continue;
            } else {
                slots++;
            }
            items.add(item);
            described.add(describe(item, response.getReqId()));
        }
        roomCount = refresh ? rooms : roomCount + rooms;
        hasMore = response.isHasMore();
        if (slots > 0) {
            AdManager.getInstance().preload(adRequest, slots);
        }
        if (listener != null) {
            listener.onDPRequestSuccess(described);
        }
        if (logger != null) {
            logger.reportLoad(refresh, items.size(), params == null ? "" : params.mScene);
        }
        if (view != null) {
            view.onLoaded(refresh, items);
        }
    }

    private void onFail(boolean refresh, int code, String msg, FeedResponse response, IDPNewsListener listener) {
        loading = false;
        LG.d(TAG, "live card load failed: " + code + ", " + msg);
        if (listener != null) {
            Map<String, Object> info = new HashMap<>();
            if (response != null) {
                info.put("req_id", response.getReqId());
            }
            listener.onDPRequestFail(code, msg, info);
        }
        if (view != null) {
            view.onLoaded(refresh, null);
        }
    }

    private static Map<String, Object> describe(FeedItem item, String reqId) {
        Map<String, Object> map = new HashMap<>();
        map.put("req_id", reqId);
        map.put("group_id", item.getGroupId());
        map.put("title", item.getTitle());
        map.put("category", item.getCategory());
        map.put("content_type", item.getContentType());
        map.put("watch_count", item.getWatchCount());
        if (item.getAuthor() != null) {
            map.put("author_name", item.getAuthor().getName());
        }
        return map;
    }
}
