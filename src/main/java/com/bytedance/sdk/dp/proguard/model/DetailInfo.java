package com.bytedance.sdk.dp.proguard.model;

import org.json.JSONObject;

/**
 * A news video's play info as the video detail request gives it again (when the item's stream
 * could not be played): the video id and its stream.
 */
public class DetailInfo {

    private String videoId;
    private VideoInfo playInfo;

    /**
     * Reads {@code video_id} and {@code play_info} ({@code main_url}, size, duration, frame size);
     * null for a null object.
     */
    public static DetailInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        DetailInfo info = new DetailInfo();
        info.videoId = json.optString("video_id", null);
        JSONObject play = json.optJSONObject("play_info");
        if (play != null && play.optString("main_url", null) != null) {
            try {
                info.playInfo = VideoInfo.parse(new JSONObject().put("video_id", info.videoId)
                        .put("url", play.optString("main_url")).put("width", play.optInt("width"))
                        .put("height", play.optInt("height")).put("duration", play.optDouble("duration", 0))
                        .put("size", play.optLong("size")));
            } catch (Exception e) {
                info.playInfo = null;
            }
        }
        return info;
    }

    public String getVideoId() {
        return videoId;
    }

    /** The stream to play; null when the answer had none. */
    public VideoInfo getPlayInfo() {
        return playInfo;
    }
}
