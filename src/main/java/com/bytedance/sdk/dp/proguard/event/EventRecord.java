package com.bytedance.sdk.dp.proguard.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One recorded event as the event buffer keeps and the event store saves it: where it came from
 * (the log type), its category, its name, its params as JSON text and when it was recorded.
 */
public class EventRecord {

    public final String source;
    public final String className;
    public final String eventType;
    public final String json;
    public final long time;

    public EventRecord(String source, String className, String eventType, String json, long time) {
        this.source = source;
        this.className = className;
        this.eventType = eventType;
        this.json = json;
        this.time = time;
    }

    /** The record as one line of the store. */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("source", source);
        obj.put("category", className);
        obj.put("event", eventType);
        obj.put("params", json);
        obj.put("time", time);
        return obj;
    }

    /** Reads a line written by {@link #toJson()}; throws on a line that is not one. */
    public static EventRecord fromJson(JSONObject obj) throws JSONException {
        return new EventRecord(obj.optString("source", null), obj.optString("category", null),
                obj.getString("event"), obj.getString("params"), obj.getLong("time"));
    }
}
