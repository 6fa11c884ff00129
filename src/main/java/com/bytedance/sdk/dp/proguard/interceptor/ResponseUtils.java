/*
 * Null-tolerant helpers that turn an OkHttp response into a plain map, a string or org.json
 * values. Each returns null instead of throwing when its input is null or when reading or parsing
 * fails.
 */
package com.bytedance.sdk.dp.proguard.interceptor;

import okhttp3.Response;
import okhttp3.ResponseBody;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class ResponseUtils {

    /**
     * Copies headers by index, so a repeated name keeps only its last value; two Set-Cookie lines
     * become one entry. A null response gives null, not an empty map.
     */
    public static Map<String, String> toHeaderMap(Response response) {
        Map<String, String> headers = null;
        if (response != null && response.headers() != null) {
            headers = new HashMap<>();
            int size = response.headers().size();
            for (int i = 0; i < size; i++) {
                headers.put(response.headers().name(i), response.headers().value(i));
            }
        }
        return headers;
    }

    /**
     * string() consumes the body, so a given body can go through only one of these helpers, once.
     */
    public static String bodyToString(ResponseBody body) {
        String ret = null;
        if (body == null)
            return ret;
        try {
            ret = body.string();
        } catch (Throwable e) {
        }
        return ret;
    }

    public static JSONObject bodyToJson(ResponseBody body) {
        JSONObject ret = null;
        if (body == null)
            return ret;
        try {
            String json = bodyToString(body);
            // If reading failed, json is null and this constructor throws; the catch absorbs it
            // and null is returned.
            ret = new JSONObject(json);
        } catch (Throwable e) {
        }
        return ret;
    }

    public static JSONArray bodyToJsonArray(ResponseBody body) {
        JSONArray ret = null;
        if (body == null)
            return ret;
        try {
            String json = bodyToString(body);
            // Text that is valid JSON but not an array, such as "{}", also ends in null here.
            ret = new JSONArray(json);
        } catch (Throwable e) {
        }
        return ret;
    }
}
