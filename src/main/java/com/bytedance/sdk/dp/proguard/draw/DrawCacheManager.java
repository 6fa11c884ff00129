package com.bytedance.sdk.dp.proguard.draw;

import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.utils.FileUtil;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.JSON;
import com.bytedance.sdk.dp.utils.LG;

import org.json.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The draw feed's offline cache: the videos of the last first page the main feed loaded, kept in a
 * file in the SDK's cache folder, so a start without a good network (or with a slow first video)
 * has something to play. Items read back are marked as from the cache; a disliked one leaves it.
 */
public class DrawCacheManager {

    private static final String TAG = "DrawCacheManager";
    private static final String FILE_NAME = "draw_feed_cache.json";
    private static final int MAX_ITEMS = 10;

    private static final DrawCacheManager INSTANCE = new DrawCacheManager();

    public static DrawCacheManager getInstance() {
        return INSTANCE;
    }

    private DrawCacheManager() {
    }

    private File file() {
        return new File(FileUtil.getCacheDir(InnerManager.getContext()), FILE_NAME);
    }

    /**
     * Keeps the valid videos of the list (at most 10) in place of what was kept.
     */
    public synchronized void save(List<?> items) {
        JSONArray array = new JSONArray();
        for (Object item : items) {
            if (item instanceof FeedItem && ((FeedItem) item).isVideo() && ((FeedItem) item).isValid()
                    && array.length() < MAX_ITEMS) {
                array.put(((FeedItem) item).toJson());
            }
        }
        if (array.length() > 0) {
            write(array);
        }
    }

    /**
     * The cached videos, marked as from the cache; empty when none are kept.
     */
    public synchronized List<FeedItem> getCacheList() {
        List<FeedItem> items = new ArrayList<>();
        JSONArray array = read();
        for (int i = 0; array != null && i < array.length(); i++) {
            FeedItem item = FeedItem.parse(array.optJSONObject(i));
            if (item != null && item.isValid()) {
                item.setFromCache(true);
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Drops the video from the cache.
     */
    public synchronized void remove(FeedItem item) {
        if (item == null) {
            return;
        }
        List<FeedItem> items = getCacheList();
        boolean removed = false;
        for (Iterator<FeedItem> it = items.iterator(); it.hasNext(); ) {
            if (it.next().getGroupId() == item.getGroupId()) {
                it.remove();
                removed = true;
            }
        }
        if (removed) {
            JSONArray array = new JSONArray();
            for (FeedItem left : items) {
                array.put(left.toJson());
            }
            write(array);
        }
    }

    private JSONArray read() {
        File file = file();
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return JSON.buildArr(FileUtil.readString(in));
        } catch (IOException e) {
            LG.d(TAG, "cache not read: " + e);
            return null;
        } finally {
            com.bytedance.sdk.dp.utils.IOUtil.closeIOQuietly(in);
        }
    }

    private void write(JSONArray array) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file());
            out.write(array.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            LG.d(TAG, "cache not written: " + e);
        } finally {
            com.bytedance.sdk.dp.utils.IOUtil.closeIOQuietly(out);
        }
    }
}
