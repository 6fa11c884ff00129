package com.bytedance.sdk.dp.proguard.nativedata;

import android.text.TextUtils;

import com.bytedance.sdk.dp.DPWidgetNewsParams;
import com.bytedance.sdk.dp.DPWidgetVideoParams;
import com.bytedance.sdk.dp.IDPNativeData;
import com.bytedance.sdk.dp.host.act.DPNewsDetailActivity;
import com.bytedance.sdk.dp.host.core.bunewsdetail.DetailParams;
import com.bytedance.sdk.dp.proguard.api.Callback;
import com.bytedance.sdk.dp.proguard.api.CommentUrlBuilder;
import com.bytedance.sdk.dp.proguard.api.ErrorMessages;
import com.bytedance.sdk.dp.proguard.helper.SceneUtils;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.model.FeedResponse;
import com.bytedance.sdk.dp.proguard.request.FeedRequestBuilder;
import com.bytedance.sdk.dp.utils.LG;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The native data calls of the widget factory: loading content items for the host's own layout
 * and opening an item's detail page by its id. News: a page of the params' channel (the
 * recommended one by default) becomes {@link NewsNativeData} items, and the items handed out are
 * remembered (the last {@value #KEPT} of them) so {@link #enterDetail} can open one by group id; an
 * id not handed out opens the page with the id alone. Video: a page of the category the settings
 * give the params' scene (else {@value #VIDEO_CATEGORY}) becomes {@link VideoNativeData} items (its
 * videos, no ads), remembered the same way; entering a video opens the draw player at it, and an
 * id not handed out is asked from the feed first (a page that starts with that video).
 */
public class NativeDataManager {

    static final int KEPT = 200;
    static final String VIDEO_CATEGORY = "open_sv_daoliu_card";

    private static final NativeDataManager INSTANCE = new NativeDataManager();

    private final Map<Long, FeedItem> handedOut = new LinkedHashMap<Long, FeedItem>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, FeedItem> eldest) {
            return size() > KEPT;
        }
    };

    public static NativeDataManager getInstance() {
        return INSTANCE;
    }

    private NativeDataManager() {
    }

    /**
     * Loads a page of news; the listener gets the items, or the failure (an empty page is -3).
     */
    public void load(final DPWidgetNewsParams params, final IDPNativeData.DPNativeDataListener listener) {
        final String category = TextUtils.isEmpty(params.mChannelCategory) ? "__all__" : params.mChannelCategory;
        CommentUrlBuilder.getInstance().request(new Callback<FeedResponse>() {
            @Override
            public void onSuccess(FeedResponse response) {
                List<IDPNativeData> list = new ArrayList<>();
                for (FeedItem item : response.getFeedList()) {
                    if (item.isAd()) {
                        continue;
                    }
                    synchronized (handedOut) {
                        handedOut.put(item.getGroupId(), item);
                    }
                    list.add(new NewsNativeData(item, category, params));
                }
                if (listener == null) {
                    return;
                }
                if (list.isEmpty()) {
                    listener.onDPNativeDataError(-3, ErrorMessages.getErrorMessage(-3));
                } else {
                    listener.onDPNativeDataLoad(list);
                }
            }

            @Override
            public void onError(int code, String errorMsg, FeedResponse response) {
                LG.e("NativeDataManager", "native news not loaded: " + code + ", " + errorMsg);
                if (listener != null) {
                    listener.onDPNativeDataError(code, errorMsg);
                }
            }
        }, FeedRequestBuilder.create().category(category).action("open").page(1).type("single_feed")
                .scene(params.mScene), null);
    }

    /**
     * Opens the news detail page of the group id, with the host's extra data.
     */
    public void enterDetail(DPWidgetNewsParams params, long groupId, String followExtra) {
        FeedItem feed;
        synchronized (handedOut) {
            feed = handedOut.get(groupId);
        }
        DetailParams builder = DetailParams.obtain()
                .setRelated(false, 0L)
                .setCategory(feed != null ? feed.getCategory() : params.mChannelCategory)
                .setFeed(feed)
                .setGroupId(String.valueOf(groupId))
                .setExtra(followExtra)
                .setWidgetParams(params);
        DPNewsDetailActivity.start(builder);
    }

    /**
     * Loads a page of videos; the listener gets the items, or the failure (a page without videos
     * is -3).
     */
    public void load(final DPWidgetVideoParams params, final IDPNativeData.DPNativeDataListener listener) {
        final String category = videoCategory(params);
        CommentUrlBuilder.getInstance().request(new Callback<FeedResponse>() {
            @Override
            public void onSuccess(FeedResponse response) {
                List<IDPNativeData> list = new ArrayList<>();
                for (FeedItem item : response.getFeedList()) {
                    if (item.isAd() || !item.isVideo()) {
                        continue;
                    }
                    synchronized (handedOut) {
                        handedOut.put(item.getGroupId(), item);
                    }
                    list.add(new VideoNativeData(item, category, params));
                }
                if (listener == null) {
                    return;
                }
                if (list.isEmpty()) {
                    listener.onDPNativeDataError(-3, ErrorMessages.getErrorMessage(-3));
                } else {
                    listener.onDPNativeDataLoad(list);
                }
            }

            @Override
            public void onError(int code, String errorMsg, FeedResponse response) {
                LG.e("NativeDataManager", "native video not loaded: " + code + ", " + errorMsg);
                if (listener != null) {
                    listener.onDPNativeDataError(code, errorMsg);
                }
            }
        }, FeedRequestBuilder.create().category(category).action("open").scene(params.mScene), null);
    }

    /**
     * Opens the draw player at the video of the group id (the host's extra data has no place
     * there and is only logged); a video not handed out is asked from the feed first.
     */
    public void enterDetail(final DPWidgetVideoParams params, final long groupId, String followExtra) {
        LG.d("NativeDataManager", "enter video " + groupId + ", extra: " + followExtra);
        FeedItem feed;
        synchronized (handedOut) {
            feed = handedOut.get(groupId);
        }
        if (feed != null) {
            playVideo(params, feed);
            return;
        }
        CommentUrlBuilder.getInstance().request(new Callback<FeedResponse>() {
            @Override
            public void onSuccess(FeedResponse response) {
                List<FeedItem> items = response.getFeedList();
                if (items.isEmpty() || items.get(0).getGroupId() != groupId) {
                    LG.e("NativeDataManager", "video " + groupId + " not found");
                    return;
                }
                playVideo(params, items.get(0));
            }

            @Override
            public void onError(int code, String errorMsg, FeedResponse response) {
                LG.e("NativeDataManager", "video " + groupId + " not loaded: " + code + ", " + errorMsg);
            }
        }, FeedRequestBuilder.create().category(videoCategory(params)).action("open").groupId(groupId).count(1)
                .scene(params.mScene), null);
    }

    private static void playVideo(DPWidgetVideoParams params, FeedItem feed) {
        new VideoNativeData(feed, videoCategory(params), params).enterDetail();
    }

    private static String videoCategory(DPWidgetVideoParams params) {
        String category = SceneUtils.getCategory(params.mScene);
        return TextUtils.isEmpty(category) ? VIDEO_CATEGORY : category;
    }
}
