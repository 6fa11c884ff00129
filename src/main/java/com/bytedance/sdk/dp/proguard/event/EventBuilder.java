package com.bytedance.sdk.dp.proguard.event;

import android.text.TextUtils;

import com.bytedance.sdk.dp.proguard.report.EventReporter;
import com.bytedance.sdk.dp.utils.LG;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one SDK event and sends it: the category it belongs to, the event name, the scene it came
 * from ({@code scene}) and its params. Params put on the builder win over the caller's extra params
 * of the same name. {@link #send()} hands the event to {@link EventReporter}, which feeds the
 * SDK's event upload.
 */
public class EventBuilder {

    private static final String TAG = "EventBuilder";

    private final String category;
    private final String event;
    private final Map<String, Object> extraParams;
    private final JSONObject params = new JSONObject();

    private EventBuilder(String category, String event, String scene, Map<String, Object> extraParams) {
        this.category = category;
        this.event = event;
        this.extraParams = extraParams;
        if (!TextUtils.isEmpty(scene)) {
            put("scene", scene);
        }
    }

    public static EventBuilder create(String category, String event, String scene, Map<String, Object> extraParams) {
        return new EventBuilder(category, event, scene, extraParams);
    }

    /** Sets one param; a null value is sent as JSON null. */
    public EventBuilder put(String key, Object value) {
        if (key == null) {
            return this;
        }
        try {
            params.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            LG.e(TAG, event + ": param " + key + " not set", e);
        }
        return this;
    }

    /** Sets every entry of the map as a param; a null map sets nothing. */
    public EventBuilder putParams(Map<String, ?> map) {
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    /** Sends the event; an event without a name is dropped. */
    public void send() {
        if (TextUtils.isEmpty(event)) {
            LG.e(TAG, "event without a name dropped, category = " + category);
            return;
        }
        JSONObject merged = new JSONObject();
        try {
            if (extraParams != null) {
                for (Map.Entry<String, Object> entry : extraParams.entrySet()) {
                    if (entry.getKey() != null) {
                        merged.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
                    }
                }
            }
            for (Iterator<String> it = params.keys(); it.hasNext(); ) {
                String key = it.next();
                merged.put(key, params.get(key));
            }
        } catch (JSONException e) {
            LG.e(TAG, event + ": params not copied", e);
        }
        EventReporter.INSTANCE.onEvent(event, category, merged, null);
    }
}
