package com.bytedance.sdk.dp.proguard.draw;

import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.host.core.base.BasePresenter;
import com.bytedance.sdk.dp.proguard.ad.AdConfig;
import com.bytedance.sdk.dp.proguard.ad.AdManager;
import com.bytedance.sdk.dp.proguard.api.Callback;
import com.bytedance.sdk.dp.proguard.api.CommentUrlBuilder;
import com.bytedance.sdk.dp.proguard.api.ErrorMessages;
import com.bytedance.sdk.dp.proguard.api.MixApi;
import com.bytedance.sdk.dp.proguard.model.AdCardItem;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.model.FeedResponse;
import com.bytedance.sdk.dp.proguard.request.FeedRequestBuilder;
import com.bytedance.sdk.dp.proguard.response.MixListResponse;
import com.bytedance.sdk.dp.proguard.result.ResponseCallback;
import com.bytedance.sdk.dp.proguard.settings.DPSettings;
import com.bytedance.sdk.dp.utils.LG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The draw feed's presenter. It loads the content feed of the page's category from the server,
 * a page at a time: {@link #refresh} asks for the first page (which replaces the list),
 * {@link #loadMore} for the page after the view's last item ({@link DrawContract.DrawView#getLastBehotTime()}),
 * {@link #refreshByGroupId} for a first page that starts with a given video, and
 * {@link #loadWithFeeds} shows the videos the caller brought and lets the feed go on after them.
 * Mix pages load a mix's episodes through {@link MixApi} instead, a page at a time in both
 * directions ({@link #loadMix}, {@link #loadMixMore}, {@link #loadMixPrevious}). Invalid items
 * (disliked, blocked) never reach the view; the host's draw listener hears of every request.
 */
public class DrawController extends BasePresenter<DrawContract.DrawView> {

    private static final String TAG = "DrawController";
    private static final int MIX_PAGE_SIZE = 10;

    private DPWidgetDrawParams widgetParams;
    private int pageType;
    private String category;
    private String scene;
    private String enterSource;
    private int extraType;
    private Map<String, Object> commonParams;
    private long targetGroupId;
    private long mixStartTime;
    private long mixId;
    private int mixIndex;
    private FeedItem insertFeed;
    private AdConfig feedAdConfig;

    private boolean loading;
    private boolean hasMore = true;
    private boolean opened;
    private int requestCount;

    private boolean mixLoading;
    private int mixNextCursor;
    private int mixPrevCursor;
    private boolean mixHasMore;

    public void setWidgetParams(DPWidgetDrawParams widgetParams) {
        this.widgetParams = widgetParams;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    /**
     * Where the user came from, sent with every feed request.
     */
    public void setEnterSource(String enterSource) {
        this.enterSource = enterSource;
    }

    /**
     * The kind of extra cards the page asks the feed for; 0 for none.
     */
    public void setExtraType(int extraType) {
        this.extraType = extraType;
    }

    /**
     * The host's params, sent along with every feed request.
     */
    public void setCommonParams(Map<String, Object> commonParams) {
        this.commonParams = commonParams;
    }

    /**
     * The video the page was opened for; a reload starts with it.
     */
    public void setTargetGroupId(long targetGroupId) {
        this.targetGroupId = targetGroupId;
    }

    public void setMixStartTime(long mixStartTime) {
        this.mixStartTime = mixStartTime;
    }

    public void setMixId(long mixId) {
        this.mixId = mixId;
    }

    /**
     * The episode (from 1) the mix is opened at.
     */
    public void setMixIndex(int mixIndex) {
        this.mixIndex = mixIndex;
    }

    /**
     * An item put at the top of the first page, outside the feed's paging.
     */
    public void setInsertFeed(FeedItem insertFeed) {
        this.insertFeed = insertFeed;
    }

    /**
     * The page's ad slots: the feed's own (whose code goes with every feed request, so the server
     * can place ad cells), the small, half-screen and full-screen interstitials (shown by the
     * cells).
     */
    public void setAdConfigs(AdConfig feedAd, AdConfig smallAd, AdConfig halfAd, AdConfig fullAd) {
        this.feedAdConfig = feedAd;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public boolean hasMixMore() {
        return mixHasMore;
    }

    public boolean hasMixPrevious() {
        return mixPrevCursor > 0;
    }

    /**
     * The feed requests sent so far.
     */
    public int getRequestCount() {
        return requestCount;
    }

    /**
     * Loads the first page again; a silent refresh shows no error toast.
     */
    public void refresh(boolean silent) {
        load(true, silent, 0);
    }

    /**
     * Loads the first page again after the feed's content changed (e.g. a follow), starting with
     * the page's target video when it has one.
     */
    public void reload() {
        load(true, true, targetGroupId);
    }

    /**
     * Loads a first page that starts with the video; a group id of 0 or less does nothing.
     */
    public void refreshByGroupId(long groupId) {
        if (groupId <= 0) {
            return;
        }
        load(true, false, groupId);
    }

    /**
     * Loads the page after the view's last item, unless a load is running or the feed has no more.
     */
    public void loadMore(boolean silent) {
        if (!hasMore) {
            if (view != null) {
                view.setLoading(false);
                view.setLoadMoreEnable(false);
            }
            return;
        }
        load(false, silent, 0);
    }

    /**
     * Shows the caller's videos as the first page; the feed goes on after them.
     */
    public void loadWithFeeds(List<FeedItem> feeds) {
        hasMore = true;
        opened = true;
        if (view != null) {
            view.onLoadResult(0, true, false, filterFeeds(feeds));
            view.setLoadMoreEnable(true);
        }
    }

    /**
     * The items that may be shown, in order: null, invalid and repeated items are dropped.
     */
    public List<Object> filterFeeds(List<FeedItem> feeds) {
        List<Object> result = new ArrayList<>();
        if (feeds == null) {
            return result;
        }
        Set<String> seen = new HashSet<>();
        for (FeedItem item : feeds) {
            if (item != null && (item.isAd() || item.isValid()) && seen.add(item.getUniqueKey())) {
                result.add(item);
            }
        }
        return result;
    }

    private void load(final boolean isRefresh, final boolean silent, long groupId) {
        if (loading) {
            return;
        }
        loading = true;
        requestCount++;
        String action = !opened ? "open" : (isRefresh ? "refresh" : "loadmore");
        opened = true;
        FeedRequestBuilder builder = FeedRequestBuilder.create()
                .category(category)
                .scene(scene)
                .action(action)
                .enterFrom(enterSource)
                .extraType(extraType)
                .count(pageSize(isRefresh))
                .behotTime(isRefresh || view == null ? 0 : view.getLastBehotTime())
                .groupId(groupId)
                .adParam(feedAdConfig == null ? null : AdManager.getInstance().getAdParam(feedAdConfig));
        notifyRequestStart(isRefresh);
        CommentUrlBuilder.getInstance().request(new Callback<FeedResponse>() {
            @Override
            public void onSuccess(FeedResponse response) {
                loading = false;
                hasMore = response.isHasMore();
                List<Object> list = filterFeeds(response.getFeedList());
                if (isRefresh && insertFeed != null && insertFeed.isValid()) {
                    insertFeed.setInserted(true);
                    list.add(0, insertFeed);
                }
                LG.d(TAG, category + " page: " + list.size() + " items, has more " + hasMore);
                if (isRefresh && pageType == 0) {
                    DrawCacheManager.getInstance().save(list);
                }
                notifyRequestSuccess(response.getFeedList());
                if (view != null) {
                    view.onLoadResult(0, isRefresh, silent, list);
                    view.setLoading(false);
                    view.setLoadMoreEnable(hasMore);
                }
            }

            @Override
            public void onError(int code, String message, FeedResponse response) {
                loading = false;
                LG.d(TAG, category + " page failed: " + code + " " + message);
                notifyRequestFail(code, message, response);
                if (view != null) {
                    view.onLoadResult(code, isRefresh, silent, null);
                    view.setLoading(false);
                }
            }
        }, builder, commonParams);
    }

    /**
     * The first page takes the configured size ({@link DPSettings#getDrawLoadCount()}, else 20);
     * later pages take 10.
     */
    private static int pageSize(boolean isRefresh) {
        if (!isRefresh) {
            return 10;
        }
        int count = DPSettings.getInstance().getDrawLoadCount();
        return count > 0 ? count : 20;
    }

    /**
     * Loads the page of the mix that holds the episode it is opened at; the view gets it as the
     * whole list.
     */
    public void loadMix() {
        int start = Math.max(0, (Math.max(1, mixIndex) - 1) / MIX_PAGE_SIZE * MIX_PAGE_SIZE);
        LG.d(TAG, "mix " + mixId + " from episode " + mixIndex + ", started " + mixStartTime);
        loadMixPage(start, MIX_PAGE_SIZE, 0);
    }

    /**
     * Loads the episodes after the last one loaded, appended to the view's list.
     */
    public void loadMixMore() {
        if (!mixHasMore) {
            if (view != null) {
                view.setLoading(false);
                view.setLoadMoreEnable(false);
            }
            return;
        }
        loadMixPage(mixNextCursor, MIX_PAGE_SIZE, 1);
    }

    /**
     * Loads the episodes before the first one loaded, inserted at the top of the view's list.
     */
    public void loadMixPrevious() {
        if (mixPrevCursor <= 0) {
            if (view != null) {
                view.setRefreshing(false);
                view.setRefreshEnable(false);
            }
            return;
        }
        int start = Math.max(0, mixPrevCursor - MIX_PAGE_SIZE);
        loadMixPage(start, mixPrevCursor - start, -1);
    }

    /**
     * @param direction 0 the first page, 1 a later one, -1 an earlier one
     */
    private void loadMixPage(final int cursor, int count, final int direction) {
        if (mixLoading) {
            return;
        }
        mixLoading = true;
        MixApi.requestMixList(mixId, cursor, count, 0, new ResponseCallback<MixListResponse>() {
            @Override
            public void onSuccess(MixListResponse response) {
                mixLoading = false;
                List<FeedItem> feeds = new ArrayList<>();
                if (response.getData() != null) {
                    for (AdCardItem item : response.getData()) {
                        feeds.add(item.getFeed());
                    }
                }
                if (direction >= 0) {
                    mixNextCursor = response.getCursor();
                    mixHasMore = response.isHasMore();
                }
                if (direction <= 0) {
                    mixPrevCursor = cursor;
                }
                if (view != null) {
                    view.onMixLoadResult(0, direction == 0, direction >= 0, filterFeeds(feeds));
                    view.setLoadMoreEnable(mixHasMore);
                    view.setRefreshEnable(hasMixPrevious());
                }
            }

            @Override
            public void onError(int code, String msg, MixListResponse response) {
                mixLoading = false;
                LG.d(TAG, "mix " + mixId + " page failed: " + code + " " + msg);
                if (view != null) {
                    view.onMixLoadResult(code, direction == 0, direction >= 0, null);
                }
            }
        });
    }

    private void notifyRequestStart(boolean isRefresh) {
        if (widgetParams != null && widgetParams.mListener != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("is_refresh", isRefresh);
            params.put("category", category);
            widgetParams.mListener.onDPRequestStart(params);
        }
    }

    private void notifyRequestSuccess(List<FeedItem> items) {
        if (widgetParams == null || widgetParams.mListener == null) {
            return;
        }
        if (items == null || items.isEmpty()) {
            widgetParams.mListener.onDPRequestFail(-3, ErrorMessages.getErrorMessage(-3), null);
            return;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (FeedItem item : items) {
            Map<String, Object> map = new HashMap<>();
            map.put("group_id", item.getGroupId());
            map.put("title", item.getTitle());
            map.put("category", category);
            map.put("extra", item.getExtra());
            list.add(map);
        }
        widgetParams.mListener.onDPRequestSuccess(list);
    }

    private void notifyRequestFail(int code, String message, FeedResponse response) {
        if (widgetParams == null || widgetParams.mListener == null) {
            return;
        }
        Map<String, Object> map = null;
        if (response != null) {
            map = new HashMap<>();
            map.put("req_id", response.getReqId());
        }
        widgetParams.mListener.onDPRequestFail(code, message, map);
    }
}
