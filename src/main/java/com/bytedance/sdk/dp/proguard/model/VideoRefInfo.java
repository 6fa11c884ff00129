package com.bytedance.sdk.dp.proguard.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A feed item's video as the video engine's play info: {@code video_id}, {@code video_duration}
 * (seconds) and {@code video_list}, one 720p stream with the item's URL, frame size and file size
 * (the video id is its cache key).
 */
public class VideoRefInfo {

    private final JSONObject json;

    VideoRefInfo(VideoInfo video) {
        try {
            JSONObject stream = new JSONObject();
            stream.put("definition", "720p");
            stream.put("main_url", video.getUrl());
            stream.put("vwidth", video.getWidth());
            stream.put("vheight", video.getHeight());
            stream.put("size", video.getSize());
            stream.put("file_hash", video.getVideoId());
            json = new JSONObject();
            json.put("video_id", video.getVideoId());
            json.put("video_duration", video.getDuration());
            json.put("video_list", new JSONArray().put(stream));
        } catch (JSONException e) {
            // Only non-finite numbers make JSONObject.put throw; parsed durations are finite.
            throw new IllegalStateException(e);
        }
    }

    public JSONObject getVideoRefJson() {
        return json;
    }
}
