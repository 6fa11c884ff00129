package com.bytedance.sdk.dp.host.core.bucomponent.textlink;

import com.bytedance.sdk.dp.DPWidgetTextChainParams;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.bytedance.sdk.dp.proguard.api.Callback;
import com.bytedance.sdk.dp.proguard.api.CommentUrlBuilder;
import com.bytedance.sdk.dp.proguard.api.ErrorMessages;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.model.FeedResponse;
import com.bytedance.sdk.dp.proguard.request.FeedRequestBuilder;
import com.bytedance.sdk.dp.utils.LG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the items of a text chain ({@value #CATEGORY}, asked as the text chain component) into its
 * component: the valid items of a page become the component's rows and the callback gets the
 * component; a page without valid items is error -3. The params' listener hears of the request's
 * start, then of its success (one map per item of the page) or failure. One request at a time;
 * a load while one is on its way is dropped.
 */
class TextChainLoader {

    private static final String TAG = "TextChainLoader";
    static final String CATEGORY = "open_sv_daoliu_card";

    private TextChainComponent component;
    private DPWidgetTextChainParams params;
    private boolean loading;

    public void setComponent(TextChainComponent component) {
        this.component = component;
    }

    public void setParams(DPWidgetTextChainParams params) {
        this.params = params;
    }

    /**
     * Loads a page; the callback (null for a refresh nobody waits for) gets the component or the
     * error.
     */
    public void load(final IDPWidgetFactory.Callback callback) {
        if (loading) {
            return;
        }
        loading = true;
        if (params != null && params.mListener != null) {
            params.mListener.onDPRequestStart(null);
        }
        CommentUrlBuilder.getInstance().request(new Callback<FeedResponse>() {
            @Override
            public void onSuccess(FeedResponse response) {
                loading = false;
                List<FeedItem> items = new ArrayList<>();
                for (FeedItem item : response.getFeedList()) {
                    if (item.isValid()) {
                        items.add(item);
                    }
                }
                LG.d(TAG, "text chain response: " + items.size());
                if (items.isEmpty()) {
                    fail(callback, -3, ErrorMessages.getErrorMessage(-3), response);
                    return;
                }
                component.setItems(items);
                if (callback != null) {
                    callback.onSuccess(component);
                }
                reportSuccess(response);
            }

            @Override
            public void onError(int code, String errorMsg, FeedResponse response) {
                loading = false;
                LG.d(TAG, "text chain error: " + code + ", " + errorMsg);
                fail(callback, code, errorMsg, response);
            }
        }, FeedRequestBuilder.create().category(CATEGORY).from("video_text_chain")
                .scene(params == null ? null : params.mScene), null);
    }

    private void fail(IDPWidgetFactory.Callback callback, int code, String msg, FeedResponse response) {
        if (callback != null) {
            callback.onError(code, msg);
        }
        if (params != null && params.mListener != null) {
            Map<String, Object> map = null;
            if (response != null) {
                map = new HashMap<>();
                map.put("req_id", response.getReqId());
            }
            params.mListener.onDPRequestFail(code, msg, map);
        }
    }

    private void reportSuccess(FeedResponse response) {
        if (params == null || params.mListener == null) {
            return;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (FeedItem item : response.getFeedList()) {
            Map<String, Object> map = new HashMap<>();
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
        }
        params.mListener.onDPRequestSuccess(list);
    }
}
