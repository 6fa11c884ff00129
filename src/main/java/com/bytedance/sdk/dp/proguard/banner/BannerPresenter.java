/*
 * Loads a banner card with one feed request. The scene is used as the category, only playable
 * items are kept, and a card built from the first one goes to the caller's callback. It also tells
 * the listener in the banner params about request start, success with per-item metadata, or
 * failure. A loading flag shared by the request and its callbacks drops a second request while one
 * is in flight. setParams must run before load, because the request reads size and scene from
 * params.
 */
package com.bytedance.sdk.dp.proguard.banner;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetBannerParams;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.bytedance.sdk.dp.proguard.api.CommentUrlBuilder;
import com.bytedance.sdk.dp.proguard.request.FeedRequestBuilder;
import com.bytedance.sdk.dp.proguard.model.FeedResponse;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.api.Callback;
import com.bytedance.sdk.dp.proguard.api.ErrorMessages;
import com.bytedance.sdk.dp.utils.LG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class BannerPresenter {

    /**
     * Set when a request starts and cleared in every response and error callback. While it is
     * true, requestData returns without doing anything.
     */
    boolean loading = false;
    DPWidgetBannerParams params;
    /**
     * Used as the request category and passed on to the card built from the response.
     */
    String scene;

    public void setParams(DPWidgetBannerParams p, String scene) {
        this.params = p;
        this.scene = scene;
    }

    public void load(IDPWidgetFactory.Callback callback) {
        // Always starts a refresh request. The callback is wrapped here and wrapped again inside
        // requestData.
        requestData(true, (IDPWidgetFactory.Callback) ZeusTransformUtils.wrapperContextForParams(callback, IDPWidgetFactory.Callback.class, "com.byted.dpsdksp"));
    }

    private void requestData(boolean refresh, IDPWidgetFactory.Callback callback) {
        // A null callback stops the request before the loading flag or the listener is touched, so
        // nothing is reported anywhere.
        final IDPWidgetFactory.Callback wrappedCallback = (IDPWidgetFactory.Callback) ZeusTransformUtils.wrapperContextForParams(callback, IDPWidgetFactory.Callback.class, "com.byted.dpsdksp");
        if (wrappedCallback == null) {
            LG.d("BannerPresenter", "BannerPresenter IDPWidgetFactory.Callback is null");
            return;
        }
        if (loading) {
            return;
        }
        loading = true;
        // The start notification comes after the loading check, so a dropped duplicate call fires
        // no onDPRequestStart.
        if (params != null && params.mListener != null) {
            params.mListener.onDPRequestStart(null);
            LG.d("BannerPresenter", "onDPRequestStart");
        }
        CommentUrlBuilder.getInstance().request(new Callback() {
                                                    @Override
                                                    public void onSuccess(Object response) {
                                                        onResponse((FeedResponse) ZeusTransformUtils.preCheckCast(response, FeedResponse.class, "com.byted.dpsdksp"));
                                                    }

                                                    @Override
                                                    public void onError(int code, String message, Object response) {
                                                        onSingleCardError(code, message, (FeedResponse) ZeusTransformUtils.preCheckCast(response, FeedResponse.class, "com.byted.dpsdksp"));
                                                    }

                                                    public void onResponse(FeedResponse response) {
                                                        List<FeedItem> items = filterPlayable(response.getFeedList());
                                                        LG.d("BannerPresenter", "banner response: " + items.size());
                                                        // When no playable item survives the filter, the
                                                        // request counts as error -3 for both the callback
                                                        // and the listener, even though the server answered.
                                                        if (items.size() == 0) {
                                                            loading = false;
                                                            wrappedCallback.onError(-3, ErrorMessages.getErrorMessage(-3));
                                                            reportRequestFail(-3, ErrorMessages.getErrorMessage(-3), response);
                                                            return;
                                                        }
                                                        // Only the first playable item becomes the card.
                                                        // handleResponse then reports every item in the
                                                        // unfiltered response, so the listener metadata can
                                                        // include unplayable entries.
                                                        loading = false;
                                                        wrappedCallback.onSuccess(new BannerCard(items.get(0), params, scene));

                                                        // 回调请求回来的信息
                                                        handleResponse(response);
                                                    }

                                                    public void onSingleCardError(int code, String msg, FeedResponse response) {
                                                        LG.d("BannerPresenter", "video single card error: " + code + ", " + msg);
                                                        loading = false;
                                                        wrappedCallback.onError(code, msg);

                                                        // 出现异常，回调出错信息
                                                        reportRequestFail(code, msg, response);
                                                    }
                                                }, FeedRequestBuilder.create().category(scene).width(params.mWidth).height(params.mHeight).tabType("video_banner").scene(params.mScene),
                null
        );
    }

    /**
     * Builds a new list of only the items whose isPlayable is true, in server order. For example,
     * [A unplayable, B, C] yields [B, C], and the card then uses B.
     */
    private List<FeedItem> filterPlayable(List<FeedItem> list) {
        List<FeedItem> filtered = new ArrayList<>();
        for (Object obj : (List) ZeusTransformUtils.wrapperContextForParams(list, List.class, "com.byted.dpsdksp")) {
            FeedItem item = (FeedItem) ZeusTransformUtils.preCheckCast(obj, FeedItem.class, "com.byted.dpsdksp");
            if (item.isPlayable()) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    final void reportRequestFail(int code, String msg, FeedResponse response) {
        if (params != null && params.mListener != null) {
            // With a response, the listener gets a map holding only its req_id. Without one, it
            // gets null extras.
            if (response == null) {
                params.mListener.onDPRequestFail(code, msg, null);
                LG.d("BannerPresenter", "onDPRequestFail: code = " + code + ", msg = " + msg);
            } else {
                Map<String, Object> map = new HashMap<>();
                map.put("req_id", response.getReqId());
                params.mListener.onDPRequestFail(code, msg, map);
                LG.d("BannerPresenter", "onDPRequestFail: code = " + code + ", msg = " + msg + ", map = " + map.toString());
            }
        }
    }

    /**
     * Reports success with one map per item of the raw feed list. It reports failure -3 instead
     * when the response is null or its list is null or empty.
     */
    private void handleResponse(FeedResponse response) {
        if (params != null && params.mListener != null) {
            if (response == null) {
                params.mListener.onDPRequestFail(-3, ErrorMessages.getErrorMessage(-3), null);
                LG.d("BannerPresenter", "onDPRequestFail: code = -3, msg = " + ErrorMessages.getErrorMessage(-3));
                return;
            }
            List<FeedItem> itemList = response.getFeedList();
            if (itemList != null && !itemList.isEmpty()) {
                List<Map<String, Object>> list = new ArrayList<>();
                Map<String, Object> map = new HashMap<>();
                // Each map holds the request id plus the item's fields. author_name is added only
                // when the item has an author.
                for (Object obj : itemList) {
                    FeedItem item = (FeedItem) ZeusTransformUtils.preCheckCast(obj, FeedItem.class, "com.byted.dpsdksp");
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
                    // A fresh map is started after each add, so list entries never share one map
                    // object.
                    map = new HashMap<>();
                }
                params.mListener.onDPRequestSuccess(list);
                // Logs each map only after the listener has been called, one line per item.
                for (int i = 0; i < list.size(); i++) {
                    LG.d("BannerPresenter", "onDPRequestSuccess i = " + i + ", map = " + ((Map) ZeusTransformUtils.preCheckCast(list.get(i), Map.class, "com.byted.dpsdksp")).toString());
                }
            } else {
                params.mListener.onDPRequestFail(-3, ErrorMessages.getErrorMessage(-3), null);
                LG.d("BannerPresenter", "onDPRequestFail: code = -3, msg = " + ErrorMessages.getErrorMessage(-3));
            }
        }
    }
}
