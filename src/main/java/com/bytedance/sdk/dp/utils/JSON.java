package com.bytedance.sdk.dp.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe JSON helpers: parsing gives null for bad text, and reading a key of a null object or a
 * missing key gives the default (null, 0 or false unless given).
 */
public class JSON {

    public static JSONObject build() {
        return new JSONObject();
    }

    /** The parsed object, or null when the text is null or not a JSON object. */
    public static JSONObject build(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            LG.d("JSON", "not a json object: " + e.getMessage());
            return null;
        }
    }

    public static JSONArray buildArr() {
        return new JSONArray();
    }

    /** The parsed array, or null when the text is null or not a JSON array. */
    public static JSONArray buildArr(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            LG.d("JSON", "not a json array: " + e.getMessage());
            return null;
        }
    }

    public static JSONObject getJsonObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static JSONArray getJsonArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    public static Object getObject(JSONObject json, String key) {
        return json == null ? null : json.opt(key);
    }

    public static String getString(JSONObject json, String key) {
        return getString(json, key, null);
    }

    public static String getString(JSONObject json, String key, String defValue) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return defValue;
        }
        return json.optString(key, defValue);
    }

    public static int getInt(JSONObject json, String key) {
        return getInt(json, key, 0);
    }

    public static int getInt(JSONObject json, String key, int defValue) {
        return json == null ? defValue : json.optInt(key, defValue);
    }

    public static long getLong(JSONObject json, String key) {
        return getLong(json, key, 0L);
    }

    public static long getLong(JSONObject json, String key, long defValue) {
        return json == null ? defValue : json.optLong(key, defValue);
    }

    public static boolean getBoolean(JSONObject json, String key) {
        return getBoolean(json, key, false);
    }

    public static boolean getBoolean(JSONObject json, String key, boolean defValue) {
        return json == null ? defValue : json.optBoolean(key, defValue);
    }

    /** Puts the value under the key; a null object or a bad value (NaN) is left as it is. */
    public static void putObject(JSONObject json, String key, Object value) {
        if (json == null || key == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            LG.d("JSON", "not put: " + key + ", " + e.getMessage());
        }
    }
}
