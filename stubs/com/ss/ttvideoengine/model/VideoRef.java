// Stand-in for outside code: the video engine's play info (com.ss.ttvideoengine.model.VideoRef),
// a plain stand-in that lets the project's code run.
package com.ss.ttvideoengine.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A video's play info, read from the server's JSON: {@code video_id}, {@code video_duration} (seconds)
 * and {@code video_list}, an object (keys "video_1", "video_2"...) or array of streams
 * ({@link VideoInfo}). Entries with an unknown definition are skipped.
 */
public class VideoRef {
    private JSONObject json = new JSONObject();
    private String videoId = "";
    private double durationSec;
    private List<VideoInfo> videoInfos = Collections.emptyList();

    public void extractFields(JSONObject json) {
        if (json == null) {
            throw new IllegalArgumentException("video ref json is null");
        }
        this.json = json;
        videoId = json.optString("video_id");
        durationSec = json.optDouble("video_duration", 0);
        if (Double.isNaN(durationSec) || durationSec < 0) {
            durationSec = 0;
        }
        List<VideoInfo> infos = new ArrayList<>();
        Object list = json.opt("video_list");
        if (list instanceof JSONObject) {
            JSONObject obj = (JSONObject) list;
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
            Collections.sort(keys);
            for (String key : keys) {
                addInfo(infos, obj.optJSONObject(key));
            }
        } else if (list instanceof JSONArray) {
            JSONArray array = (JSONArray) list;
            for (int i = 0; i < array.length(); i++) {
                addInfo(infos, array.optJSONObject(i));
            }
        }
        videoInfos = Collections.unmodifiableList(infos);
    }

    private static void addInfo(List<VideoInfo> infos, JSONObject item) {
        if (item == null) {
            return;
        }
        VideoInfo info = new VideoInfo(item);
        if (info.getResolution() != null) {
            infos.add(info);
        }
    }

    public String getVideoId() {
        return videoId;
    }

    /**
     * The duration in milliseconds.
     */
    public long getDurationMs() {
        return Math.round(durationSec * 1000);
    }

    public List<VideoInfo> getVideoInfoList() {
        return videoInfos;
    }

    JSONObject getJson() {
        return json;
    }
}
