package com.bytedance.sdk.dp.proguard.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One image of a feed item (cover or picture): its url and pixel size. Read from and written to
 * {@code {"url": ..., "width": ..., "height": ...}}.
 */
public class ImageInfo {

    private String url;
    private int width;
    private int height;

    public static ImageInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        ImageInfo info = new ImageInfo();
        info.url = json.optString("url", null);
        info.width = json.optInt("width");
        info.height = json.optInt("height");
        return info;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("url", url);
        json.put("width", width);
        json.put("height", height);
        return json;
    }

    public String getUrl() {
        return url;
    }
}
