// Stand-in for outside code: the video engine's per-resolution stream entry (com.ss.ttvideoengine.model.VideoInfo),
// a plain stand-in that lets the project's code run.
package com.ss.ttvideoengine.model;

import android.util.Base64;

import com.ss.ttvideoengine.Resolution;

import org.json.JSONObject;

/**
 * One stream of a video, read from an entry of the play info's {@code video_list}: its definition
 * ("720p"...), main URL (plain, or Base64 as play-info servers send it), size in pixels and bytes,
 * and file hash (the cache key).
 */
public class VideoInfo {
    private final Resolution resolution;
    private final String mainUrl;
    private final String fileHash;
    private final int width;
    private final int height;
    private final long size;

    VideoInfo(JSONObject json) {
        resolution = Resolution.fromDefinition(json.optString("definition"));
        mainUrl = decodeUrl(json.optString("main_url"));
        fileHash = json.optString("file_hash");
        width = json.optInt("vwidth");
        height = json.optInt("vheight");
        size = json.optLong("size");
    }

    public Resolution getResolution() {
        return resolution;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public String getFileHash() {
        return fileHash;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getSize() {
        return size;
    }

    private static String decodeUrl(String url) {
        if (url.isEmpty() || url.contains("://")) {
            return url;
        }
        try {
            String decoded = new String(Base64.decode(url, Base64.DEFAULT), "UTF-8");
            return decoded.contains("://") ? decoded : url;
        } catch (Exception e) {
            return url;
        }
    }
}
