package com.bytedance.sdk.dp.proguard.apiparams;

import android.text.TextUtils;

import com.bytedance.sdk.dp.utils.JSON;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The log params of an item the host opened through the content API: the fields of the params
 * object it carries, and its extra data as {@code api_extra}.
 */
public class ApiParamsHelper {

    /** The params' fields (a JSON object as text; other text is left out) and the extra data. */
    public static Map<String, Object> build(String apiParams, String apiExtra) {
        Map<String, Object> map = new HashMap<>();
        JSONObject json = TextUtils.isEmpty(apiParams) ? null : JSON.build(apiParams);
        if (json != null) {
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, json.opt(key));
            }
        }
        if (!TextUtils.isEmpty(apiExtra)) {
            map.put("api_extra", apiExtra);
        }
        return map;
    }
}
