package com.bytedance.sdk.dp.host.core.web;

import android.graphics.Bitmap;

import com.bytedance.sdk.dp.proguard.model.FeedItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the snapshot of the last news article read in each scene: the page's picture, its
 * background colour, the item and channel, and how long the page took to load. A new snapshot of
 * a scene replaces the older one and frees its picture.
 */
public class NewsSnapshotManager {

    private static final NewsSnapshotManager INSTANCE = new NewsSnapshotManager();

    private final Map<String, Entry> entries = new HashMap<>();

    public static NewsSnapshotManager getInstance() {
        return INSTANCE;
    }

    private NewsSnapshotManager() {
    }

    /** A snapshot for the scene and the host's extra data, to be filled in and put. */
    public static Entry newEntry(String scene, Map<String, Object> extra) {
        return new Entry(scene == null ? "" : scene, extra);
    }

    /** Keeps the snapshot as its scene's latest; one without a picture is not kept. */
    public synchronized void put(Entry entry) {
        if (entry == null || entry.bitmap == null) {
            return;
        }
        Entry old = entries.put(entry.scene, entry);
        if (old != null && old != entry && old.bitmap != null && old.bitmap != entry.bitmap) {
            old.bitmap.recycle();
        }
    }

    /**
     * One snapshot of a read article.
     */
    public static class Entry {

        final String scene;
        final Map<String, Object> extra;
        Bitmap bitmap;
        int bgColor;
        FeedItem feed;
        String category;
        long loadTime;

        Entry(String scene, Map<String, Object> extra) {
            this.scene = scene;
            this.extra = extra;
        }

        public Entry setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Entry setBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public Entry setFeed(FeedItem feed) {
            this.feed = feed;
            return this;
        }

        public Entry setCategory(String category) {
            this.category = category;
            return this;
        }

        public Entry setLoadTime(long loadTime) {
            this.loadTime = loadTime;
            return this;
        }
    }
}
