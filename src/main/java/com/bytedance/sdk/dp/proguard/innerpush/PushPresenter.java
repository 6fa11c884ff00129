/*
 * Requests one inner-push video card from the feed API and hands it to a widget-factory callback.
 * bind stores the params and source tag that loadPush later reads, so it must be called first:
 * building the request reads params.mScene and params.mArticleLevel directly. requestPush marks a
 * request as in flight, notifies the params listener and sends the request. Its anonymous Callback
 * drops invalid items and wraps the first valid one in an InnerPushFeed. It then reports success
 * or failure to the listener, with one detail map per returned item on success.
 */
package com.bytedance.sdk.dp.proguard.innerpush;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetInnerPushParams;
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

class PushPresenter {

    /**
     * True from the moment a request is sent until handleResponse or handleError finishes. While
     * it is set, further requestPush calls return without sending anything, so each presenter has
     * at most one request in flight.
     */
    boolean requesting = false;
    DPWidgetInnerPushParams params;

    /**
     * Used both as the request category and as the tag passed to each InnerPushFeed built from a
     * response.
     */
    String sourceTag;

    public PushPresenter() {
    }

    public void bind(DPWidgetInnerPushParams params, String sourceTag) {
        this.params = params;
        this.sourceTag = sourceTag;
    }

    public void loadPush(final IDPWidgetFactory.Callback callback) {
        requestPush(true, (IDPWidgetFactory.Callback) ZeusTransformUtils.wrapperContextForParams(callback, IDPWidgetFactory.Callback.class, "com.byted.dpsdksp"));
    }

    /**
     * The refresh flag is not read here. The null-callback check and the in-flight check both come
     * before requesting is set, so a rejected call leaves the flag as it was.
     */
    private void requestPush(boolean refresh, IDPWidgetFactory.Callback callback) {
        final IDPWidgetFactory.Callback resultCallback = (IDPWidgetFactory.Callback) ZeusTransformUtils.wrapperContextForParams(callback, IDPWidgetFactory.Callback.class, "com.byted.dpsdksp");
        if (resultCallback == null) {
            LG.d("PushPresenter", "InnerPushPresenter IDPWidgetFactory.Callback is null");
            return;
        }
        if (requesting) {
            return;
        }
        requesting = true;
        // The start notification fires before the request is built and sent, and is skipped when
        // params or its listener is null.
        if (params != null && params.mListener != null) {
            params.mListener.onDPRequestStart(null);
            LG.d("PushPresenter", "onDPRequestStart");
        }

        CommentUrlBuilder.getInstance().request(new Callback() {

            // Captured once per request, so the reply goes to the callback given to this call and
            // not to any later one.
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
                LG.d("PushPresenter", "banner response: " + items.size());
                // No valid items counts as a failure. Code -3 goes through handleError, which
                // clears requesting, tells the caller and reports the failure with the response's
                // req_id.
                if (items.size() == 0) {
                    handleError(-3, ErrorMessages.getErrorMessage(-3), response);
                } else {
                    // Cleared before the callback runs, so a new request started from inside
                    // onSuccess is not rejected as overlapping.
                    requesting = false;
                    // Only the first valid item becomes the card. With items A (invalid), B and C,
                    // the filtered list is B, C and the card shows B.
                    InnerPushFeed banner = new InnerPushFeed((FeedItem) ZeusTransformUtils.preCheckCast(items.get(0), FeedItem.class, "com.byted.dpsdksp"), params, sourceTag);
                    responder.onSuccess(banner);
                    // Reporting happens after the card is delivered. It uses the full response
                    // list, including items the filter removed.
                    reportResult(response);
                }
            }

            public void handleError(int code, String msg, FeedResponse response) {
                LG.d("PushPresenter", "video single card error: " + code + ", " + msg);
                // Cleared on every error so the presenter can send a new request afterwards.
                requesting = false;
                responder.onError(code, msg);
                reportError(code, msg, response);
            }
        }, FeedRequestBuilder.create().category(sourceTag).from("video_inner_push").scene(this.params.mScene).articleLevel(this.params.mArticleLevel.getLevel()), null);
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
                LG.d("PushPresenter", "onDPRequestFail: code = " + code + ", msg = " + msg);
                return;
            }
            Map<String, Object> map = new HashMap<>();
            map.put("req_id", response.getReqId());
            params.mListener.onDPRequestFail(code, msg, map);
            LG.d("PushPresenter", "onDPRequestFail: code = " + code + ", msg = " + msg + ", map = " + map.toString());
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
                LG.d("PushPresenter", "onDPRequestFail: code = -3, msg = " + ErrorMessages.getErrorMessage(-3));
                return;
            }
            List<FeedItem> feedItems = response.getFeedList();
            // A missing or empty list is reported as failure -3 rather than as a success with no
            // entries.
            if (feedItems == null || feedItems.isEmpty()) {
                params.mListener.onDPRequestFail(-3, ErrorMessages.getErrorMessage(-3), null);
                LG.d("PushPresenter", "onDPRequestFail: code = -3, msg = " + ErrorMessages.getErrorMessage(-3));
                return;
            }
            List<Map<String, Object>> list = new ArrayList<>();
            Map<String, Object> map = new HashMap<>();
            // Builds one map per response item, each tagged with the response's req_id;
            // author_name is added only when the item has an author.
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
                // A fresh map per item keeps each list entry separate. Reusing one map would make
                // every entry the same object, holding the last item's values.
                map = new HashMap<>();
            }
            // The listener gets all maps in one call; the per-entry debug logging follows it.
            params.mListener.onDPRequestSuccess(list);
            for (int i = 0; i < list.size(); i++) {
                LG.d("PushPresenter", "onDPRequestSuccess i = " + i + ", map = " + ((Map) ZeusTransformUtils.preCheckCast(list.get(i), Map.class, "com.byted.dpsdksp")).toString());
            }
        }
    }
}
