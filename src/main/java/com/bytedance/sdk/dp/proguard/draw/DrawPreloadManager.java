package com.bytedance.sdk.dp.proguard.draw;

import com.bytedance.sdk.dp.proguard.model.FeedItem;

/**
 * Holds the video the host had preloaded for the draw feed (see {@link DrawPreloader}) until a
 * feed takes it: each preloaded video is handed out once.
 */
public class DrawPreloadManager {

    private static final DrawPreloadManager INSTANCE = new DrawPreloadManager();

    private FeedItem preloadFeed;

    public static DrawPreloadManager getInstance() {
        return INSTANCE;
    }

    private DrawPreloadManager() {
    }

    synchronized void setPreloadFeed(FeedItem item) {
        if (item != null) {
            item.setFromPreload(true);
        }
        preloadFeed = item;
    }

    /**
     * The preloaded video, taken out; null when none waits.
     */
    public synchronized FeedItem getPreloadFeed() {
        FeedItem item = preloadFeed;
        preloadFeed = null;
        return item;
    }
}
