/*
 * Loads a page of video-card feed items and delivers them to the widget factory callback, with ad
 * placeholders placed between them. requestCards registers an ad-loaded listener and sends the
 * feed request. On success it either delivers at once, or stores the response in pending and
 * schedules a timeout on a main-looper handler when the first ad is not ready yet. Either that
 * timeout or a matching AdLoadedEvent ends up in handleMsg, which delivers the pending response.
 * Ad placement counters live on the instance, so they carry over between pages until a refresh
 * resets them. Request success, request failure and ad fill failures are reported to the listeners
 * held in params.
 */
package com.bytedance.sdk.dp.proguard.videocard;

import android.os.Looper;
import android.os.Message;

import com.bytedance.sdk.dp.DPWidgetVideoCardParams;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.bytedance.sdk.dp.utils.DrawHandler;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.proguard.ad.AdConfig;
import com.bytedance.sdk.dp.proguard.ad.AdManager;
import com.bytedance.sdk.dp.proguard.ad.AdStatsManager;
import com.bytedance.sdk.dp.proguard.ad.AdLoadSettings;
import com.bytedance.sdk.dp.proguard.api.CommentUrlBuilder;
import com.bytedance.sdk.dp.proguard.request.FeedRequestBuilder;
import com.bytedance.sdk.dp.proguard.settings.DPSettings;
import com.bytedance.sdk.dp.proguard.model.AdPlaceholder;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.api.ErrorMessages;
import com.bytedance.sdk.dp.proguard.api.Callback;
import com.bytedance.sdk.dp.proguard.bus.Event;
import com.bytedance.sdk.dp.proguard.bus.EventBus;
import com.bytedance.sdk.dp.proguard.bus.EventListener;
import com.bytedance.sdk.dp.proguard.event.AdLoadedEvent;
import com.bytedance.sdk.dp.proguard.model.FeedResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handler messages are posted on the main looper and come back to handleMsg, so pending delivery
 * and the timeout run on the main thread.
 */
class VideoCardPresenter implements DrawHandler.DrawHandlerCallback {
    private static final int MSG_TIMEOUT = 1;
    /**
     * Added to the configured ad wait time; for example, a wait time of 1000 ms schedules the
     * timeout after 1500 ms.
     */
    private static final int TIMEOUT = 500;

    private int pageIndex;
    DrawHandler handler = new DrawHandler(Looper.getMainLooper(), this);
    DPWidgetVideoCardParams params;
    private IDPWidgetFactory.Callback callback;
    String scene;

    AdConfig adData;
    private AdConfig cacheAd;
    private String adCodeId;

    /**
     * Response held back while waiting for the first ad; null when nothing is waiting.
     */
    PendingResponse pending;
    // 等待广告的加载，超时后加载 feed 流
    boolean loading = false;
    boolean beforeFirstAd = true;
    boolean beforeFollowAd = true;
    /**
     * Items counted since the last inserted ad, or since the start after a refresh; compared
     * against the placement thresholds in insertAds.
     */
    int itemsSinceAd = 0;
    /**
     * Running position over all items and inserted ads, passed to ad fill failure stats; nothing
     * shown resets it, not even a refresh.
     */
    private int adPosition = -1;
    /**
     * Selects the "open" action for the first request and is cleared by the first successful
     * response.
     */
    boolean firstPage = true;

    public void loadCards(IDPWidgetFactory.Callback callback, int pageIndex) {
        // Always a refresh, so later calls send "refresh" and the "loadmore" branch is not reached
        // through this entry point.
        requestCards(true, callback, pageIndex);
    }

    private void requestCards(boolean refresh, IDPWidgetFactory.Callback callback, int pageIndex) {
        if (callback == null) {
            LG.d("VideoCardPresenter", "IDPWidgetFactory.Callback is null");
            return;
        }

        // Registration, callback and pageIndex are all set before the loading check, so a call
        // made while a request is in flight still swaps in its callback, and the in-flight result
        // goes to the latest caller.
        EventBus.getInstance().register(adLoadListener);
        this.pageIndex = pageIndex;
        this.callback = callback;
        if (loading) {
            return;
        }
        loading = true;
        if (params != null && params.mListener != null) {
            params.mListener.onDPRequestStart(null);
            LG.d("VideoCardPresenter", "onDPRequestStart");
        }
        String behot = "refresh";
        if (firstPage) {
            behot = "open";
        } else if (!refresh) {
            behot = "loadmore";
        }
        // This local value comes from cacheAd and is sent as the request's ad parameter; the field
        // of the same name is only used to match ad-loaded events.
        String adCodeId = AdManager.getInstance().getAdParam(cacheAd);
        CommentUrlBuilder.getInstance().request(new Callback() {
                    @Override
                    public void onSuccess(Object data) {
                        handleSuccess((FeedResponse) data);
                    }

                    @Override
                    public void onError(int code, String message, Object data) {
                        handleError(code, message, (FeedResponse) data);
                    }

                    public void handleSuccess(FeedResponse response) {
                        firstPage = false;
                        List<FeedItem> feedList = response.getFeedList();
                        LG.d("VideoCardPresenter", "video card response: " + feedList.size());
                        // An empty page goes out as error -3; reportSuccess then also reports -3
                        // to the request listener, because it treats an empty list as a failure.
                        if (feedList.size() == 0) {
                            loading = false;
                            VideoCardPresenter.this.callback.onError(-3, ErrorMessages.getErrorMessage(-3));
                            reportSuccess(response);
                            return;
                        }
                        // A refresh restarts placement from scratch and drops any response still
                        // waiting from an earlier request.
                        if (refresh) {
                            beforeFirstAd = true;
                            beforeFollowAd = true;
                            itemsSinceAd = 0;
                            pending = null;
                        }
                        // Defers delivery only while the first ad slot is still unplaced and no ad
                        // is available at index 0; later pages whose first ad was already placed
                        // are delivered at once.
                        if (beforeFirstAd && !AdManager.getInstance().hasAd(adData, 0)) {
                            pending = new PendingResponse(refresh, response);
                            handler.sendEmptyMessageDelayed(MSG_TIMEOUT,
                                    AdLoadSettings.getInstance().getWaitTime() + TIMEOUT);
                        } else {
                            // Unregisters the ad listener and clears any scheduled timeout before
                            // delivering, so handleMsg cannot deliver the same page a second time.
                            release();
                            loading = false;
                            // The element receives an unfiltered copy of the feed plus the
                            // filtered list with ad placeholders inserted.
                            VideoCardPresenter.this.callback.onSuccess(new VideoCardElement(new ArrayList<Object>(feedList), insertAds(filterItems(feedList)), params, VideoCardPresenter.this.pageIndex, adData, scene));
                        }
                        reportSuccess(response);
                    }

                    public void handleError(int code, String message, FeedResponse response) {
                        LG.d("VideoCardPresenter", "video card error: " + code + ", " + message);
                        loading = false;
                        release();
                        VideoCardPresenter.this.callback.onError(code, message);
                        reportFail(code, message, response);
                    }
                }, FeedRequestBuilder.create().action(behot).category(scene)
                        .adParam(adCodeId).scene(params == null ? null : params.mScene), null);
    }

    /**
     * Drops null items and items marked as filtered; a null or empty input is returned as the same
     * instance.
     */
    private List<FeedItem> filterItems(List<FeedItem> feedList) {
        if (feedList == null || feedList.isEmpty()) {
            return feedList;
        }
        List<FeedItem> feedItemList = new ArrayList<>();
        FeedItem item;
        for (Object i : feedList) {
            item = (FeedItem) i;
            if (item == null) {
                continue;
            }
            if (!item.isFiltered()) {
                feedItemList.add(item);
            }
        }
        return feedItemList;
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_TIMEOUT:
                // Reached either from the delayed timeout or from the immediate message the ad
                // listener sends, so any other queued copy is removed first.
                handler.removeMessages(MSG_TIMEOUT);
                loading = false;
                // loading is already cleared, so a late message with nothing pending just unblocks
                // new requests.
                if (pending == null) {
                    return;
                }
                LG.d("VideoCardPresenter", "video card msg: first ad come");
                if (callback != null) {
                    release();
                    callback.onSuccess(new VideoCardElement(new ArrayList<Object>(pending.response.getFeedList()),
                            insertAds(filterItems(pending.response.getFeedList())), params, pageIndex, adData, scene));
                }
                pending = null;
                break;
            default:
                break;
        }
    }

    /**
     * Inserts a placeholder before an item once its count meets the current threshold. Example
     * with firstAdPos 3, followPos 5, followSep 4 and all ads available: i1 i2 AD i3 i4 i5 i6 AD
     * i7 i8 i9 AD i10. adIndex restarts at 0 on each call.
     */
    final List<Object> insertAds(List<FeedItem> feedList) {
        if (feedList == null) return null;

        int firstAdPos = DPSettings.getInstance().getAdFirstPos();
        int followSep = DPSettings.getInstance().getAdFollowSep();
        int followPos = DPSettings.getInstance().getAdFollowPos();
        List<Object> feedItemList = new ArrayList<>();
        int adIndex = 0;
        for (FeedItem item : feedList) {
            itemsSinceAd += 1;
            adPosition += 1;
            // If no ad is available, the flag is still cleared but itemsSinceAd is not reset, so
            // the follow-position check runs against the same grown count on the next item.
            if (beforeFirstAd && itemsSinceAd >= firstAdPos) {
                beforeFirstAd = false;
                if (AdManager.getInstance().hasAd(adData, adIndex)) {
                    addAdPlaceholder(feedItemList);
                    adIndex += 1;
                    adPosition += 1;
                } else {
                    reportAdFillFail(firstAdPos, followSep, followPos);
                }
            } else if (!beforeFirstAd && beforeFollowAd && itemsSinceAd >= followPos - 1) {
                beforeFollowAd = false;
                if (AdManager.getInstance().hasAd(adData, adIndex)) {
                    addAdPlaceholder(feedItemList);
                    adIndex += 1;
                    adPosition += 1;
                } else {
                    reportAdFillFail(firstAdPos, followSep, followPos);
                }
            } else if (!beforeFirstAd && !beforeFollowAd && itemsSinceAd >= followSep - 1) {
                if (AdManager.getInstance().hasAd(adData, adIndex)) {
                    addAdPlaceholder(feedItemList);
                    adIndex += 1;
                    adPosition += 1;
                } else {
                    reportAdFillFail(firstAdPos, followSep, followPos);
                }
            }
            feedItemList.add(item);
        }
        return feedItemList;
    }

    private void addAdPlaceholder(List<Object> feedItemList) {
        // Restarts the gap count; the item added right after this placeholder is counted from the
        // next loop step.
        itemsSinceAd = 0;
        AdPlaceholder item = new AdPlaceholder();
        feedItemList.add(item);
    }

    public void setParams(DPWidgetVideoCardParams params) {
        this.params = params;
        // A null params leaves an empty code id, which the ad listener then compares with each
        // event's code id.
        adCodeId = params == null ? "" : params.mVideoCardAdCodeId;
    }

    public void setAdData(AdConfig adData, AdConfig cacheAd) {
        this.adData = adData;
        this.cacheAd = cacheAd;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    final void release() {
        // Removes every pending message, not only MSG_TIMEOUT.
        EventBus.getInstance().unregister(adLoadListener);
        handler.removeCallbacksAndMessages(null);
    }

    private EventListener adLoadListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // Only an ad-loaded event whose code id matches adCodeId counts; it replaces the
            // delayed timeout with an immediate message, so the pending page is delivered without
            // waiting, and the listener unregisters itself.
            if (event instanceof AdLoadedEvent) {
                AdLoadedEvent e = (AdLoadedEvent) event;
                if (adCodeId != null && adCodeId.equals(e.getCodeId())) {
                    handler.removeMessages(MSG_TIMEOUT);
                    EventBus.getInstance().unregister(this);
                    handler.sendEmptyMessage(MSG_TIMEOUT);
                }
            }
        }
    };

    /**
     * 上报错误状态码与错误信息
     */
    private void reportFail(int code, String message, FeedResponse response) {
        // Without a response only the code and message are passed; with one, the request id goes
        // along in the extra map.
        if (params != null && params.mListener != null) {
            if (response == null) {
                params.mListener.onDPRequestFail(code, message, null);
                LG.d("VideoCardPresenter", "onDPRequestFail: code = " + code + ", msg = " + message);
                return;
            }
            Map<String, Object> extraMap = new HashMap<>();
            extraMap.put("req_id", response.getReqId());
            params.mListener.onDPRequestFail(code, message, extraMap);
            LG.d("VideoCardPresenter", "onDPRequestFail: code = " + code + ", msg = " + message + ", map = " + extraMap.toString());
        }
    }

    /**
     * 上报成功返回的数据集信息，数据为空时上报失败
     */
    private void reportSuccess(FeedResponse response) {
        if (params != null && params.mListener != null) {
            if (response == null) {
                int code = -3;
                String message = ErrorMessages.getErrorMessage(-3);
                params.mListener.onDPRequestFail(code, message, null);
                LG.d("VideoCardPresenter", "onDPRequestFail: code = " + code + ", msg = " + message);
                return;
            }
            List<FeedItem> feedItemList = response.getFeedList();
            if (feedItemList == null || feedItemList.isEmpty()) {
                int code = -3;
                String message = ErrorMessages.getErrorMessage(-3);
                params.mListener.onDPRequestFail(code, message, null);
                LG.d("VideoCardPresenter", "onDPRequestFail: code = " + code + ", msg = " + message);
                return;
            }

            // Builds one map per item; a fresh map is created after each add, so entries in the
            // list are not shared.
            List<Map<String, Object>> list = new ArrayList<>();
            Map<String, Object> map = new HashMap<>();
            FeedItem feedItem;
            for (Object item : feedItemList) {
                feedItem = (FeedItem) item;
                map.put("req_id", response.getReqId());
                map.put("group_id", feedItem.getGroupId());
                map.put("title", feedItem.getTitle());
                map.put("video_duration", feedItem.getVideoDuration());
                map.put("video_size", feedItem.getVideoSize());
                map.put("category", feedItem.getCategory());
                // author_name is only set when the item has an author, so some maps may lack that
                // key.
                if (feedItem.getAuthor() != null) {
                    map.put("author_name", feedItem.getAuthor().getName());
                }
                map.put("content_type", feedItem.getContentType());
                map.put("is_stick", feedItem.isStick());
                map.put("cover_list", feedItem.getCoverList());
                list.add(map);
                map = new HashMap<>();
            }

            params.mListener.onDPRequestSuccess(list);

            for (int i = 0; i < list.size(); i++) {
                LG.d("VideoCardPresenter", "onDPRequestSuccess i = " + i + ", map = " + list.get(i).toString());
            }
        }
    }

    /**
     * 上报广告填充失败信息与索引位置信息
     *
     * @param adFirstPos 第一次广告位置
     * @param adFollowSep 后续广告间隔
     * @param adFollowPos 跟随广告位置
     */
    private void reportAdFillFail(int adFirstPos, int adFollowSep, int adFollowPos) {
        // The stats are always reported; the ad listener is only called when params, its ad
        // listener and adData are all present.
        AdStatsManager.getInstance().reportFillFail(adData, adFirstPos, adFollowSep, adFollowPos, adPosition);
        if (params != null && params.mAdListener != null && adData != null) {
            Map<String, Object> extraMap = new HashMap<>();
            extraMap.put("ad_id", adData.getCodeId());
            extraMap.put("ad_first_pos", adFirstPos);
            extraMap.put("ad_follow_sep", adFollowSep);
            extraMap.put("ad_follow_pos", adFollowPos);
            params.mAdListener.onDPAdFillFail(extraMap);
        }
    }

    /**
     * Pairs a deferred response with whether it came from a refresh; handleMsg reads only the
     * response.
     */
    static class PendingResponse {
        boolean refresh;
        FeedResponse response;

        PendingResponse(boolean refresh, FeedResponse response) {
            this.refresh = refresh;
            this.response = response;
        }
    }
}
