package com.bytedance.sdk.dp.proguard.report;

import com.bytedance.sdk.dp.proguard.bootstrap.LogUploader;
import com.bytedance.sdk.dp.utils.LG;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the SDK's own events to the SDK's event upload ({@link LogUploader}): the event name with
 * its params, plus an optional category and extra params merged into them.
 */
public enum EventReporter {
    INSTANCE;

    private static final String TAG = "EventReporter";

    public void onEvent(String event, String category, JSONObject params, Map<String, Object> extra) {
        JSONObject merged = new JSONObject();
        try {
            if (params != null) {
                for (Iterator<String> it = params.keys(); it.hasNext(); ) {
                    String key = it.next();
                    merged.put(key, params.get(key));
                }
            }
            if (category != null) {
                merged.put("category", category);
            }
            if (extra != null) {
                for (Map.Entry<String, Object> entry : extra.entrySet()) {
                    merged.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            LG.e(TAG, "event " + event + " params not copied", e);
        }
        LogUploader.getInstance().record(category, event, merged);
        LG.d(TAG, "event " + event + " sent: " + merged);
    }
}
