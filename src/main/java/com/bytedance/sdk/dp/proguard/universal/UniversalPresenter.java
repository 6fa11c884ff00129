/*
 * Requests a batch of universal-interface cards and delivers them through the UniversalFeedWidget
 * it is linked to. setFeed and setParams must run before load: the request reads params.mScene and
 * params.mArticleLevel, and a successful reply calls feed.setItems. requestCard blocks overlapping
 * requests with the requesting flag, notifies the params listener, then sends the request. Its
 * callback drops invalid items, stores all valid ones in the widget and hands the widget to the
 * caller. It then reports per-item details or the failure to the listener.
 */
package com.bytedance.sdk.dp.proguard.universal;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetUniversalParams;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.bytedance.sdk.dp.proguard.request.FeedRequestBuilder;
import com.bytedance.sdk.dp.proguard.api.CommentUrlBuilder;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.api.Callback;
import com.bytedance.sdk.dp.proguard.api.ErrorMessages;
import com.bytedance.sdk.dp.proguard.model.FeedResponse;
import com.bytedance.sdk.dp.utils.LG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UniversalPresenter {

    /**
     * Used as the request category. It equals the source string UniversalLauncher gives the
     * widget.
     */
    private final String CARD_TYPE = "open_sv_daoliu_card";
    UniversalFeedWidget feed;
    /**
     * Set when a request is sent and cleared on every reply path, success, empty or error. While
     * true, load returns without sending anything.
     */
    boolean requesting = false;
    private DPWidgetUniversalParams params;

    public UniversalPresenter() {
    }

    public void setFeed(UniversalFeedWidget feed) {
        this.feed = feed;
    }

    public void setParams(DPWidgetUniversalParams params) {
        this.params = params;
    }

    public void load(IDPWidgetFactory.Callback callback) {
        requestCard(true, (IDPWidgetFactory.Callback) ZeusTransformUtils.wrapperContextForParams(callback, IDPWidgetFactory.Callback.class, "com.byted.dpsdksp"));
    }

    /**
     * The refresh flag is not read. The null-callback and in-flight checks come before requesting
     * is set, so a rejected call leaves the flag unchanged.
     */
    private void requestCard(boolean refresh, IDPWidgetFactory.Callback callback) {
        final IDPWidgetFactory.Callback resultCallback = (IDPWidgetFactory.Callback) ZeusTransformUtils.wrapperContextForParams(callback, IDPWidgetFactory.Callback.class, "com.byted.dpsdksp");
        if (resultCallback == null) {
            LG.d("UniversalPresenter", "UniversalPresenter IDPWidgetFactory.Callback is null");
            return;
        }
        if (requesting) {
            return;
        }
        requesting = true;
        if (params != null && params.mListener != null) {
            params.mListener.onDPRequestStart(null);
            LG.d("UniversalPresenter", "onDPRequestStart");
        }
        CommentUrlBuilder.getInstance().request(new Callback() {

            // Captured per request. Each use is null-checked, so a reply still clears requesting
            // and reaches the listener even without a responder.
            private final IDPWidgetFactory.Callback responder = (IDPWidgetFactory.Callback) ZeusTransformUtils.wrapperContextForParams(resultCallback, IDPWidgetFactory.Callback.class, "com.byted.dpsdksp");

            @Override
            public void onError(int code, String msg, Object data) {
                handleError(code, msg, (FeedResponse) ZeusTransformUtils.preCheckCast(data, FeedResponse.class, "com.byted.dpsdksp"));
            }

            @Override
            public void onSuccess(Object data) {
                handleResponse((FeedResponse) ZeusTransformUtils.preCheckCast(data, FeedResponse.class, "com.byted.dpsdksp"));
            }

            public void handleResponse(FeedResponse response) {
                // 过滤无效数据
                List<FeedItem> items = filterValidItems((List) ZeusTransformUtils.wrapperContextForParams(response.getFeedList(), List.class, "com.byted.dpsdksp"));
                LG.d("UniversalPresenter", "universal interface response: " + items.size());
                // The empty case is handled here rather than through handleError, so the error log
                // line is skipped. The caller still gets -3, and the listener gets a failure with
                // the req_id.
                if (items.size() == 0) {
                    requesting = false;
                    if (responder != null) {
                        responder.onError(-3, ErrorMessages.getErrorMessage(-3));
                    }
                    reportError(-3, ErrorMessages.getErrorMessage(-3), response);
                } else {
                    requesting = false;
                    // Items are stored before the callback, so getApiDatas on the delivered widget
                    // already returns them.
                    feed.setItems(items);
                    if (responder != null) {
                        responder.onSuccess(feed);
                    }
                    // Reports the unfiltered response list. A response of 3 items with 1 invalid
                    // gives the widget 2 items but the listener 3 maps.
                    reportResult(response);
                }
            }

            public void handleError(int code, String msg, FeedResponse response) {
                LG.d("UniversalPresenter", "universal interface error: " + code + ", " + msg);
                // Cleared on every error so load can be called again.
                requesting = false;
                if (responder != null) {
                    responder.onError(code, msg);
                }
                reportError(code, msg, response);
            }
        }, FeedRequestBuilder.create().category(CARD_TYPE).from("video_universal_interface").scene(this.params.mScene).articleLevel(this.params.mArticleLevel.getLevel()), null);
    }

    /**
     * Keeps the items whose isValid() returns true, in their original order, in a new list; the
     * input list is not modified.
     */
    private List<FeedItem> filterValidItems(List<FeedItem> feedList) {
        List<FeedItem> wrappedFeedList = (List) ZeusTransformUtils.wrapperContextForParams(feedList, List.class, "com.byted.dpsdksp");
        List<FeedItem> items = new ArrayList<>();
        for (Object rawItem : wrappedFeedList) {
            FeedItem feedItem = (FeedItem) ZeusTransformUtils.preCheckCast(rawItem, FeedItem.class, "com.byted.dpsdksp");
            if (feedItem.isValid()) {
                items.add(feedItem);
            }
        }
        return items;
    }

    /**
     * 上报错误
     *
     * @param code     错误码
     * @param msg      错误信息
     * @param response {@link FeedResponse}
     */
    final void reportError(int code, String msg, FeedResponse response) {
        // Does nothing without a listener. With a response, the failure carries a map holding only
        // its req_id; without one, the map is null.
        if (params != null && params.mListener != null) {
            if (response == null) {
                params.mListener.onDPRequestFail(code, msg, null);
                LG.d("UniversalPresenter", "onDPRequestFail: code = " + code + ", msg = " + msg);
                return;
            }
            Map<String, Object> map = new HashMap<>();
            map.put("req_id", response.getReqId());
            params.mListener.onDPRequestFail(code, msg, map);
            LG.d("UniversalPresenter", "onDPRequestFail: code = " + code + ", msg = " + msg + ", map = " + map.toString());
        }
    }

    /**
     * 上报结果
     *
     * @param response {@link FeedResponse}
     */
    private void reportResult(FeedResponse response) {
        if (params != null && params.mListener != null) {
            if (response == null) {
                params.mListener.onDPRequestFail(-3, ErrorMessages.getErrorMessage(-3), null);
                LG.d("UniversalPresenter", "onDPRequestFail: code = -3, msg = " + ErrorMessages.getErrorMessage(-3));
                return;
            }
            List<FeedItem> feedItems = response.getFeedList();
            // A missing or empty list is reported as failure -3 rather than as a success with no
            // entries.
            if (feedItems == null || feedItems.isEmpty()) {
                params.mListener.onDPRequestFail(-3, ErrorMessages.getErrorMessage(-3), null);
                LG.d("UniversalPresenter", "onDPRequestFail: code = -3, msg = " + ErrorMessages.getErrorMessage(-3));
                return;
            }
            List<Map<String, Object>> list = new ArrayList<>();
            Map<String, Object> map = new HashMap<>();
            // One map per response item, each tagged with the response's req_id; author_name
            // appears only when the item has an author.
            for (Object feedItem : feedItems) {
                FeedItem item = (FeedItem) ZeusTransformUtils.preCheckCast(feedItem, FeedItem.class, "com.byted.dpsdksp");
                map.put("req_id", response.getReqId());
                map.put("group_id", item.getGroupId());
                map.put("title", item.getTitle());
                map.put("video_duration", item.getVideoDuration());
                map.put("video_size", item.getVideoSize());
                map.put("category", item.getCategory());
                if (item.getAuthor() != null) {
                    map.put("author_name", item.getAuthor().getName());
                }
                map.put("content_type", item.getContentType());
                map.put("is_stick", item.isStick());
                map.put("cover_list", item.getCoverList());
                list.add(map);
                // A fresh map per item keeps the list entries separate. Reusing one map would
                // leave every entry pointing at the last item's values.
                map = new HashMap<>();
            }
            // All maps go to the listener in one call before the per-entry debug logging.
            params.mListener.onDPRequestSuccess(list);
            for (int i = 0; i < list.size(); i++) {
                LG.d("UniversalPresenter", "onDPRequestSuccess i = " + i + ", map = " + ((Map) ZeusTransformUtils.preCheckCast(list.get(i), Map.class, "com.byted.dpsdksp")).toString());
            }
        }
    }
}
