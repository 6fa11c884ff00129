package com.bytedance.sdk.dp.proguard.model;

/**
 * One URL a video can be fetched from, with the key it is cached under.
 */
public class VideoUrlInfo {

    private final String key;
    private final String url;

    public VideoUrlInfo(String key, String url) {
        this.key = key;
        this.url = url;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }
}
