package com.bytedance.sdk.dp.proguard.cache;

import android.content.Context;

import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.LG;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

/**
 * Sizes the image memory cache shared by the SDK's image loads (Picasso's process-wide instance)
 * with the host's image cache size. It must run before the first image load; a size of 0 or less
 * keeps Picasso's own size.
 */
public class AdCacheManager {

    private static final String TAG = "AdCacheManager";

    /** @param sizeBytes the memory cache size in bytes; 0 or less keeps the default */
    public static void init(int sizeBytes) {
        if (sizeBytes <= 0) {
            return;
        }
        Context context = InnerManager.getContext();
        if (context == null) {
            LG.e(TAG, "no context, image cache size not set");
            return;
        }
        Picasso picasso = null;
        try {
            picasso = new Picasso.Builder(context.getApplicationContext())
                    .memoryCache(new LruCache(sizeBytes))
                    .build();
            Picasso.setSingletonInstance(picasso);
            LG.d(TAG, "image cache size = " + sizeBytes);
        } catch (IllegalStateException e) {
            // Images were loaded before init: the instance in use keeps its cache.
            if (picasso != null) {
                picasso.shutdown();
            }
            LG.e(TAG, "image cache size not set, images already in use", e);
        }
    }
}
