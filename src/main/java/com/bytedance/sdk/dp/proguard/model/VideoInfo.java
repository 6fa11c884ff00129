package com.bytedance.sdk.dp.proguard.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * The playable video of a feed item: id, stream url, frame size in pixels, duration in seconds,
 * file size in bytes and the cover url. Read from and written to the item's {@code "video"} object.
 */
public class VideoInfo {

    private String videoId;
    private String url;
    private int width;
    private int height;
    private double duration;
    private long size;
    private String coverUrl;

    public static VideoInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        VideoInfo info = new VideoInfo();
        info.videoId = json.optString("video_id", null);
        info.url = json.optString("url", null);
        info.width = json.optInt("width");
        info.height = json.optInt("height");
        info.duration = json.optDouble("duration", 0);
        info.size = json.optLong("size");
        info.coverUrl = json.optString("cover_url", null);
        return info;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("video_id", videoId);
        json.put("url", url);
        json.put("width", width);
        json.put("height", height);
        json.put("duration", duration);
        json.put("size", size);
        json.put("cover_url", coverUrl);
        return json;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    double getDuration() {
        return duration;
    }

    long getSize() {
        return size;
    }

    /**
     * The URLs the video can be fetched from: its stream URL, cached under the video id.
     */
    public List<VideoUrlInfo> getUrlList() {
        return Collections.singletonList(new VideoUrlInfo(videoId, url));
    }
}
