/*
 * Loads one video feed item for a single-card widget and reports the result in two places. The
 * IDPWidgetFactory.Callback given to loadCard receives a SingleCardItem or an error code. The
 * optional listener in DPWidgetVideoSingleCardParams receives request start, success and failure
 * notifications. setCardParams supplies the readyType, params and source that each request and
 * response reads; without it, readyType 0, a null source and no scene or cover sizing are used.
 * The loading flag drops new loads while one is in flight and is reset on every response path.
 */
package com.bytedance.sdk.dp.proguard.singlecard;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetVideoSingleCardParams;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class VideoSingleCardPresenter {
    /**
     * Set when a request starts and cleared on each response path; a request that never calls back
     * leaves it set and blocks later loads.
     */
    boolean loading;
    /**
     * 0 selects "video_pop" as the request's from value, and any other value selects
     * "video_single_card". It is also passed into each SingleCardItem.
     */
    int readyType = 0;
    DPWidgetVideoSingleCardParams cardParams;
    String source;

    public void loadCard(IDPWidgetFactory.Callback callback) {
        // Entry point for loading a card; it always requests with a refresh flag of true.
        requestData(true, (IDPWidgetFactory.Callback) ZeusTransformUtils.wrapperContextForParams(callback, IDPWidgetFactory.Callback.class, "com.byted.dpsdksp"));
    }

    private void requestData(boolean isRefresh, IDPWidgetFactory.Callback callback) {
        final IDPWidgetFactory.Callback cardCallback;
        IDPWidgetFactory.Callback wrappedCallback = (IDPWidgetFactory.Callback) ZeusTransformUtils.wrapperContextForParams(callback, IDPWidgetFactory.Callback.class, "com.byted.dpsdksp");
        // With a null callback, the load is only logged: loading stays false and the listener is
        // not notified.
        if (wrappedCallback == null) {
            LG.d("VideoSingleCardPresenter", "VideoSingleCardPresenter IDPWidgetFactory.Callback is null");
        } else if (!this.loading) {
            // Only one request may be in flight at a time
            this.loading = true;
            // The listener is optional, and each notification checks both cardParams and mListener
            // for null.
            if (!(this.cardParams == null || this.cardParams.mListener == null)) {
                this.cardParams.mListener.onDPRequestStart(null);
                LG.d("VideoSingleCardPresenter", "onDPRequestStart");
            }
            // Example: readyType 1 gives from "video_single_card".
            String from = this.readyType == 0 ? "video_pop" : "video_single_card";
            cardCallback = (IDPWidgetFactory.Callback) ZeusTransformUtils.wrapperContextForParams(wrappedCallback, IDPWidgetFactory.Callback.class, "com.byted.dpsdksp");
            FeedRequestBuilder requestBuilder = FeedRequestBuilder.create().from(from).category(this.source);
            // Scene and cover width and height are added only when card params were set.
            if (this.cardParams != null) {
                requestBuilder = requestBuilder.scene(this.cardParams.mScene).coverWidth(this.cardParams.mCoverWidth).coverHeight(this.cardParams.mCoverHeight);
            }
            CommentUrlBuilder.getInstance().request(new Callback() {

                @Override // com.bytedance.sdk.dp.proguard.api.Callback
                public void onError(int code, String errorMsg, Object response) {
                    onError(code, errorMsg, (FeedResponse) ZeusTransformUtils.preCheckCast(response, FeedResponse.class, "com.byted.dpsdksp"));
                }

                @Override // com.bytedance.sdk.dp.proguard.api.Callback
                public void onSuccess(Object response) {
                    onSuccess((FeedResponse) ZeusTransformUtils.preCheckCast(response, FeedResponse.class, "com.byted.dpsdksp"));
                }

                public void onSuccess(FeedResponse feedResponse) {
                    List<FeedItem> feedList = feedResponse.getFeedList();
                    LG.d("VideoSingleCardPresenter", "video single card response: " + feedList.size());
                    // An empty list is an error (-3) for the callback, and the listener is told
                    // of the failure through notifyRequestSuccess.
                    if (feedList.size() == 0) {
                        // Loading is cleared before the callbacks run, so a callback that starts
                        // another load is not dropped.
                        VideoSingleCardPresenter.this.loading = false;
                        cardCallback.onError(-3, ErrorMessages.getErrorMessage(-3));
                        VideoSingleCardPresenter.this.notifyRequestSuccess(feedResponse);
                        return;
                    }
                    VideoSingleCardPresenter.this.loading = false;
                    // Only the first feed item becomes the card. readyType, cardParams and source
                    // are read now, at response time, so a setCardParams call made during the
                    // request affects this item.
                    cardCallback.onSuccess(new SingleCardItem(VideoSingleCardPresenter.this.readyType, (FeedItem) ZeusTransformUtils.preCheckCast(feedList.get(0), FeedItem.class, "com.byted.dpsdksp"), VideoSingleCardPresenter.this.cardParams, VideoSingleCardPresenter.this.source));
                    VideoSingleCardPresenter.this.notifyRequestSuccess(feedResponse);
                }

                public void onError(int code, String errorMsg, FeedResponse feedResponse) {
                    LG.d("VideoSingleCardPresenter", "video single card error: " + code + ", " + errorMsg);
                    VideoSingleCardPresenter.this.loading = false;
                    // A failure reaches the callback with the server's code and message unchanged,
                    // then the listener.
                    cardCallback.onError(code, errorMsg);
                    VideoSingleCardPresenter.this.notifyRequestFail(code, errorMsg, feedResponse);
                }
            }, requestBuilder, null);
        }
    }

    /**
     * All three fields are overwritten together. Values set while a request is in flight apply to
     * both its response and the next request.
     */
    public void setCardParams(int readyType, DPWidgetVideoSingleCardParams cardParams, String source) {
        this.readyType = readyType;
        this.cardParams = cardParams;
        this.source = source;
    }

    private void notifyRequestFail(int code, String errorMsg, FeedResponse feedResponse) {
        if (!(this.cardParams == null || this.cardParams.mListener == null)) {
            // Without a response, the listener's extra map is null. Otherwise the map holds only
            // the request id under "req_id".
            if (feedResponse == null) {
                this.cardParams.mListener.onDPRequestFail(code, errorMsg, null);
                LG.d("VideoSingleCardPresenter", "onDPRequestFail: code = " + code + ", msg = " + errorMsg);
                return;
            }
            HashMap hashMap = new HashMap();
            hashMap.put("req_id", feedResponse.getReqId());
            this.cardParams.mListener.onDPRequestFail(code, errorMsg, hashMap);
            LG.d("VideoSingleCardPresenter", "onDPRequestFail: code = " + code + ", msg = " + errorMsg + ", map = " + hashMap.toString());
        }
    }

    private void notifyRequestSuccess(FeedResponse feedResponse) {
        // The listener is told of a failure with code -3 when the response is null or has a null
        // or empty list. This is why the empty-list branch above still calls this method.
        if (!(this.cardParams == null || this.cardParams.mListener == null)) {
            if (feedResponse == null) {
                this.cardParams.mListener.onDPRequestFail(-3, ErrorMessages.getErrorMessage(-3), null);
                LG.d("VideoSingleCardPresenter", "onDPRequestFail: code = -3, msg = " + ErrorMessages.getErrorMessage(-3));
                return;
            }
            List<FeedItem> items = feedResponse.getFeedList();
            if (items == null || items.isEmpty()) {
                this.cardParams.mListener.onDPRequestFail(-3, ErrorMessages.getErrorMessage(-3), null);
                LG.d("VideoSingleCardPresenter", "onDPRequestFail: code = -3, msg = " + ErrorMessages.getErrorMessage(-3));
                return;
            }
            ArrayList arrayList = new ArrayList();
            HashMap hashMap = new HashMap();
            // Builds one map per feed item. Example: two items give a list of two maps, each
            // carrying the same req_id and that item's own fields.
            Iterator<FeedItem> it = items.iterator();
            while (it.hasNext()) {
                FeedItem feedItem = (FeedItem) ZeusTransformUtils.preCheckCast(it.next(), FeedItem.class, "com.byted.dpsdksp");
                hashMap.put("req_id", feedResponse.getReqId());
                hashMap.put("group_id", feedItem.getGroupId());
                hashMap.put("title", feedItem.getTitle());
                hashMap.put("video_duration", feedItem.getVideoDuration());
                hashMap.put("video_size", feedItem.getVideoSize());
                hashMap.put("category", feedItem.getCategory());
                // The "author_name" key is present only for items that have an author.
                if (feedItem.getAuthor() != null) {
                    hashMap.put("author_name", feedItem.getAuthor().getName());
                }
                hashMap.put("content_type", feedItem.getContentType());
                hashMap.put("is_stick", feedItem.isStick());
                hashMap.put("cover_list", feedItem.getCoverList());
                arrayList.add(hashMap);
                // A fresh map is created after each add, so the maps in the list do not share
                // entries.
                hashMap = new HashMap();
            }
            // The listener receives the whole list in one call, and each map is then logged with
            // its index.
            this.cardParams.mListener.onDPRequestSuccess(arrayList);
            int i = 0;
            while (i < arrayList.size()) {
                LG.d("VideoSingleCardPresenter", "onDPRequestSuccess i = " + i + ", map = " + ((Map) ZeusTransformUtils.preCheckCast(arrayList.get(i), Map.class, "com.byted.dpsdksp")).toString());
                i++;
            }
        }
    }
}
