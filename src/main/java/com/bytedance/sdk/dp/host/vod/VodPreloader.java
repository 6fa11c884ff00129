package com.bytedance.sdk.dp.host.vod;

import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.utils.LG;

/**
 * Fetches the start of a feed item's video into the engine's cache ahead of its page, so it starts
 * at once when the user gets there.
 */
public final class VodPreloader {

    private VodPreloader() {
    }

    /**
     * Queues the first {@code size} bytes of the item's video; an item without a video is skipped.
     */
    public static void preload(final FeedItem item, long size) {
        if (item == null || (item.getVideoRefInfo() == null && item.getVideoUrlModel() == null)) {
            return;
        }
        DPVodManager.preload(item, size, new DPVodManager.PreloadCallback() {
            @Override
            public void onPreloadSuccess(FeedItem data, String key, String videoId, String file) {
                LG.d("VodPreloader", "preloaded " + videoId + " of " + data.getGroupId());
            }

            @Override
            public void onPreloadFailed(FeedItem data) {
                LG.d("VodPreloader", "preload failed for " + data.getGroupId());
            }
        });
    }
}
