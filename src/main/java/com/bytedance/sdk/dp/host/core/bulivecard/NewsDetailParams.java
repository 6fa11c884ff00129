package com.bytedance.sdk.dp.host.core.bulivecard;

import com.bytedance.sdk.dp.proguard.report.EventReporter;
import com.bytedance.sdk.dp.utils.LG;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The live card's event log: how long an item stayed on screen, and each page the list loaded.
 * Events go to the analytics log under the live card's category.
 */
public class NewsDetailParams {

    public static final String CATEGORY = "saas_live_square_sati";

    private static final String TAG = "LiveCardLog";

    /**
     * An item left the screen after {@code stayTime} ms (the longest stay of its position so far is
     * {@code maxStayTime}); {@code showTime} is when it was first shown, -1 when unknown.
     */
    public void reportStay(long showTime, long stayTime, long maxStayTime, String scene) {
        JSONObject params = new JSONObject();
        try {
            params.put("show_time", showTime);
            params.put("duration", stayTime);
            params.put("max_duration", maxStayTime);
            params.put("scene", scene == null ? "" : scene);
        } catch (JSONException e) {
            LG.e(TAG, "stay params", e);
        }
        EventReporter.INSTANCE.onEvent("live_card_stay", CATEGORY, params, null);
    }

    /**
     * A page of {@code count} items arrived, by a refresh or by loading more.
     */
    public void reportLoad(boolean refresh, int count, String scene) {
        JSONObject params = new JSONObject();
        try {
            params.put("refresh_type", refresh ? "refresh" : "load_more");
            params.put("count", count);
            params.put("scene", scene == null ? "" : scene);
        } catch (JSONException e) {
            LG.e(TAG, "load params", e);
        }
        EventReporter.INSTANCE.onEvent("live_card_load", CATEGORY, params, null);
    }
}
