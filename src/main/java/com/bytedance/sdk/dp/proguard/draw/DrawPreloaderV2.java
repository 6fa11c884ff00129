package com.bytedance.sdk.dp.proguard.draw;

import com.bytedance.sdk.dp.host.vod.VodPreloader;
import com.bytedance.sdk.dp.proguard.model.FeedItem;

/**
 * {@link DrawPreloader} that also fetches the start of the preloaded video into the engine's
 * cache, so the feed's first video plays without waiting.
 */
public class DrawPreloaderV2 extends DrawPreloader {

    private static final long PRELOAD_SIZE = 819200L;

    private static final DrawPreloaderV2 INSTANCE = new DrawPreloaderV2();

    public static DrawPreloaderV2 getInstance() {
        return INSTANCE;
    }

    private DrawPreloaderV2() {
    }

    @Override
    void onPreloaded(FeedItem item) {
        VodPreloader.preload(item, PRELOAD_SIZE);
    }
}
