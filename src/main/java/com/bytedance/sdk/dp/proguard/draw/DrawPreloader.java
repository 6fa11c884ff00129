package com.bytedance.sdk.dp.proguard.draw;

import com.bytedance.sdk.dp.proguard.api.Callback;
import com.bytedance.sdk.dp.proguard.api.CommentUrlBuilder;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.model.FeedResponse;
import com.bytedance.sdk.dp.proguard.request.FeedRequestBuilder;
import com.bytedance.sdk.dp.utils.LG;

/**
 * Loads the main draw feed's first video before the host shows the feed (the host asks through the
 * media service), so the feed can start with it at once ({@link DrawPreloadManager}). One load runs
 * at a time.
 */
public class DrawPreloader {

    static final String CATEGORY = "hotsoon_video_detail_draw";

    private static final DrawPreloader INSTANCE = new DrawPreloader();

    private boolean loading;

    public static DrawPreloader getInstance() {
        return INSTANCE;
    }

    DrawPreloader() {
    }

    public void preload() {
        synchronized (this) {
            if (loading) {
                return;
            }
            loading = true;
        }
        CommentUrlBuilder.getInstance().request(new Callback<FeedResponse>() {
            @Override
            public void onSuccess(FeedResponse response) {
                done();
                for (FeedItem item : response.getFeedList()) {
                    if (item.isVideo() && item.isValid()) {
                        DrawPreloadManager.getInstance().setPreloadFeed(item);
                        onPreloaded(item);
                        return;
                    }
                }
            }

            @Override
            public void onError(int code, String message, FeedResponse response) {
                done();
                LG.d("DrawPreloader", "preload failed: " + code + " " + message);
            }
        }, FeedRequestBuilder.create().category(CATEGORY).action("preload").count(1), null);
    }

    private synchronized void done() {
        loading = false;
    }

    /**
     * Called with the video now waiting for the feed.
     */
    void onPreloaded(FeedItem item) {
    }
}
