package com.bytedance.sdk.dp.utils;

/**
 * The SDK's named key-value stores.
 */
public class PreferenceHelper {

    private static final KeyValueStore TOKEN_STORE = new KeyValueStore("dpsdk_token");
    private static final KeyValueStore NEWS_CACHE = new KeyValueStore("dpsdk_news_cache");

    /** The access token and what it was issued for. */
    public static KeyValueStore getTokenStore() {
        return TOKEN_STORE;
    }

    /** The cached news feed per channel. */
    public static KeyValueStore getNewsCache() {
        return NEWS_CACHE;
    }
}
