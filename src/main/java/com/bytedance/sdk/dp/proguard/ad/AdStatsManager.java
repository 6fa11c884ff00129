package com.bytedance.sdk.dp.proguard.ad;

import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.report.EventReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the SDK's own ad events (show, click, the play of the ad's video, a slot left without an
 * ad, the draw feed's end overlay) to the event log, each with the slot's code id and scene under
 * the slot's category.
 */
public class AdStatsManager {

    private static volatile AdStatsManager instance;

    private AdStatsManager() {
    }

    public static AdStatsManager getInstance() {
        if (instance == null) {
            synchronized (AdStatsManager.class) {
                if (instance == null) {
                    instance = new AdStatsManager();
                }
            }
        }
        return instance;
    }

    public void reportAdShow(AdConfig config) {
        send("ad_show", config, null);
    }

    public void reportAdClick(AdConfig config) {
        send("ad_click", config, null);
    }

    public void reportPlayStart(AdConfig config) {
        send("ad_play_start", config, null);
    }

    public void reportPlayPause(AdConfig config) {
        send("ad_play_pause", config, null);
    }

    public void reportPlayContinue(AdConfig config) {
        send("ad_play_continue", config, null);
    }

    public void reportPlayComplete(AdConfig config) {
        send("ad_play_complete", config, null);
    }

    /**
     * No ad waited when a feed came to place one: the feed's ad positions (first, spacing, second)
     * and the index of the item the ad was due at.
     */
    public void reportFillFail(AdConfig config, int firstPos, int followSep, int followPos, int index) {
        JSONObject params = new JSONObject();
        put(params, "ad_first_pos", firstPos);
        put(params, "ad_follow_sep", followSep);
        put(params, "ad_follow_pos", followPos);
        put(params, "index", index);
        send("ad_fill_fail", config, params);
    }

    public void reportOverlayShow(AdConfig config, FeedItem item) {
        send("ad_overlay_show", config, itemParams(item));
    }

    public void reportOverlayReplay(AdConfig config, FeedItem item) {
        send("ad_overlay_replay", config, itemParams(item));
    }

    public void reportOverlayAdClick(AdConfig config, FeedItem item) {
        send("ad_overlay_click", config, itemParams(item));
    }

    /**
     * The overlay went away by itself or, closed set, by its close button.
     */
    public void reportOverlayLeave(AdConfig config, FeedItem item, boolean closed) {
        JSONObject params = itemParams(item);
        put(params, "closed", closed ? 1 : 0);
        send("ad_overlay_leave", config, params);
    }

    /** The user left the overlay by moving to another item. */
    public void reportOverlayLeaveByUser(AdConfig config, FeedItem item) {
        send("ad_overlay_leave_by_user", config, itemParams(item));
    }

    private static JSONObject itemParams(FeedItem item) {
        JSONObject params = new JSONObject();
        if (item != null) {
            put(params, "group_id", item.getGroupId());
        }
        return params;
    }

    private static void send(String event, AdConfig config, JSONObject params) {
        JSONObject json = params == null ? new JSONObject() : params;
        String category = null;
        if (config != null) {
            put(json, "ad_id", config.getCodeId());
            put(json, "scene", config.getScene());
            category = config.getCategory();
        }
        EventReporter.INSTANCE.onEvent(event, category, json, null);
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // only a non-finite number is refused; these are ids, names and counts
        }
    }
}
