package com.bytedance.sdk.dp.proguard.grid;

import com.bytedance.sdk.dp.DPWidgetGridParams;
import com.bytedance.sdk.dp.host.core.base.BasePresenter;
import com.bytedance.sdk.dp.proguard.ad.AdConfig;
import com.bytedance.sdk.dp.proguard.ad.AdManager;
import com.bytedance.sdk.dp.proguard.api.Callback;
import com.bytedance.sdk.dp.proguard.api.CommentUrlBuilder;
import com.bytedance.sdk.dp.proguard.api.ErrorMessages;
import com.bytedance.sdk.dp.proguard.model.AdItem;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.model.FeedResponse;
import com.bytedance.sdk.dp.proguard.model.ImageInfo;
import com.bytedance.sdk.dp.proguard.request.FeedRequestBuilder;
import com.bytedance.sdk.dp.utils.LG;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads the grid's pages from the content feed of the widget's category: a refresh asks for the
 * first page, a load-more for the items before the last one shown (its {@code behot_time}).
 * Invalid and repeated videos are dropped, and ad places ({@link AdItem}) go between the videos
 * while the grid's ad slot has ads waiting: the first after {@value #FIRST_AD_POS} videos, then
 * one every {@value #AD_SEP} videos, counted across pages until the next refresh. Each page goes
 * to the view as {@code onDataLoaded(code, refresh, loadMore, list)}; the host's listener hears
 * the request's start, its items (an empty page counts as failure -3) or its failure.
 */
public class GridPresenter extends BasePresenter<GridAdContract.GridDataListener> {

    private static final String TAG = "GridPresenter";
    /** Videos per page: three rows of the two-column grid. */
    static final int PAGE_SIZE = 6;
    static final int FIRST_AD_POS = 4;
    static final int AD_SEP = 6;

    private DPWidgetGridParams gridParams;
    private String category;
    private AdConfig adConfig;

    private boolean loading;
    private boolean hasMore = true;
    private boolean opened;
    private long lastBehotTime;
    private final Set<String> shownKeys = new HashSet<>();
    private int videosSinceAd;
    private boolean adPlaced;

    public void setGridParams(DPWidgetGridParams gridParams, String category) {
        this.gridParams = gridParams;
        this.category = category;
    }

    public void setAdConfig(AdConfig adConfig) {
        this.adConfig = adConfig;
    }

    /**
     * Loads the first page again; it replaces the grid's items. A back refresh (the host's back
     * key on the grid's tab) loads the same way.
     */
    public void loadRefresh(boolean back) {
        LG.d(TAG, "refresh " + category + (back ? " (back)" : ""));
        load(true);
    }

    /**
     * Loads the page after the last item shown; with no more pages the view just hears that
     * loading ended. autoLoad: started by the list's scroll rather than the pull-up.
     */
    public void loadMore(boolean autoLoad) {
        if (!hasMore) {
            LG.d(TAG, "no more pages of " + category + (autoLoad ? " (scroll)" : ""));
            if (view != null && !loading) {
                view.onDataLoaded(0, false, true, null);
            }
            return;
        }
        load(false);
    }

    private void load(final boolean isRefresh) {
        if (loading) {
            return;
        }
        loading = true;
        String action = !opened ? "open" : (isRefresh ? "refresh" : "loadmore");
        opened = true;
        FeedRequestBuilder builder = FeedRequestBuilder.create()
                .category(category)
                .scene(gridParams == null ? null : gridParams.mScene)
                .action(action)
                .count(PAGE_SIZE)
                .behotTime(isRefresh ? 0 : lastBehotTime);
        notifyRequestStart(isRefresh);
        CommentUrlBuilder.getInstance().request(new Callback<FeedResponse>() {
            @Override
            public void onSuccess(FeedResponse response) {
                loading = false;
                hasMore = response.isHasMore();
                if (isRefresh) {
                    shownKeys.clear();
                    videosSinceAd = 0;
                    adPlaced = false;
                }
                List<Object> list = buildPage(response.getFeedList());
                LG.d(TAG, category + " page: " + list.size() + " cells, has more " + hasMore);
                notifyRequestSuccess(response);
                if (view != null) {
                    view.onDataLoaded(0, isRefresh, !isRefresh, list);
                }
            }

            @Override
            public void onError(int code, String message, FeedResponse response) {
                loading = false;
                LG.d(TAG, category + " page failed: " + code + " " + message);
                notifyRequestFail(code, message, response);
                if (view != null) {
                    view.onDataLoaded(code, isRefresh, !isRefresh, null);
                }
            }
        }, builder, null);
    }

    /**
     * The page's cells: the valid videos not shown yet, in order, with ad places between them.
     * The paging cursor moves to the last video of the page.
     */
    private List<Object> buildPage(List<FeedItem> feeds) {
        List<Object> cells = new ArrayList<>();
        if (feeds == null) {
            return cells;
        }
        int adsPlaced = 0;
        for (FeedItem item : feeds) {
            if (item == null || !item.isValid() || !shownKeys.add(item.getUniqueKey())) {
                continue;
            }
            if (item.getBehotTime() > 0) {
                lastBehotTime = item.getBehotTime();
            }
            int due = adPlaced ? AD_SEP : FIRST_AD_POS;
            if (videosSinceAd >= due && AdManager.getInstance().hasAd(adConfig, adsPlaced)) {
                cells.add(new AdItem());
                adsPlaced++;
                adPlaced = true;
                videosSinceAd = 0;
            }
            cells.add(item);
            videosSinceAd++;
        }
        return cells;
    }

    private void notifyRequestStart(boolean isRefresh) {
        if (gridParams == null || gridParams.mListener == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("is_refresh", isRefresh);
        params.put("category", category);
        gridParams.mListener.onDPRequestStart(params);
    }

    private void notifyRequestSuccess(FeedResponse response) {
        if (gridParams == null || gridParams.mListener == null) {
            return;
        }
        List<FeedItem> items = response.getFeedList();
        if (items == null || items.isEmpty()) {
            gridParams.mListener.onDPRequestFail(-3, ErrorMessages.getErrorMessage(-3), null);
            return;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (FeedItem item : items) {
            Map<String, Object> map = new HashMap<>();
            map.put("req_id", response.getReqId());
            map.put("group_id", item.getGroupId());
            map.put("title", item.getTitle());
            map.put("video_duration", item.getVideoDuration());
            map.put("video_size", item.getVideoSize());
            map.put("category", category);
            map.put("author_name", item.getAuthor() == null ? "" : item.getAuthor().getName());
            map.put("content_type", item.getContentType());
            JSONArray covers = new JSONArray();
            if (item.getCoverList() != null) {
                for (ImageInfo cover : item.getCoverList()) {
                    covers.put(cover.getUrl());
                }
            }
            map.put("cover_list", covers.toString());
            list.add(map);
        }
        gridParams.mListener.onDPRequestSuccess(list);
    }

    private void notifyRequestFail(int code, String message, FeedResponse response) {
        if (gridParams == null || gridParams.mListener == null) {
            return;
        }
        Map<String, Object> map = null;
        if (response != null) {
            map = new HashMap<>();
            map.put("req_id", response.getReqId());
        }
        gridParams.mListener.onDPRequestFail(code, message, map);
    }
}
