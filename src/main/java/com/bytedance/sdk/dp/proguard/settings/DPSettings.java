package com.bytedance.sdk.dp.proguard.settings;

import com.bytedance.sdk.dp.proguard.model.SceneConfig;
import com.bytedance.sdk.dp.proguard.setting.PersonalSetting;
import com.bytedance.sdk.dp.utils.JSON;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.StoreHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's settings for its feeds: paging size, auto-play, swipe thresholds, guides and the
 * scene-to-category map. They are kept as one JSON object in the SDK's global store, so they
 * outlast the process; {@link #update(JSONObject)} takes in new values, and every getter answers
 * its documented default while a value was never set. The personalised-recommendation mode is the
 * user's own choice ({@link PersonalSetting}).
 */
public class DPSettings {

    private static final String TAG = "DPSettings";
    private static final String KEY_SETTINGS = "dp_settings";

    private static volatile DPSettings instance;

    private JSONObject values;

    public static DPSettings getInstance() {
        if (instance == null) {
            synchronized (DPSettings.class) {
                if (instance == null) {
                    instance = new DPSettings();
                }
            }
        }
        return instance;
    }

    private DPSettings() {
        values = JSON.build(StoreHelper.getInstance().getGlobalStore().getString(KEY_SETTINGS, "{}"));
        if (values == null) {
            values = new JSONObject();
        }
    }

    /**
     * Merges the given settings over the current ones and keeps the result.
     */
    public synchronized void update(JSONObject settings) {
        if (settings == null) {
            return;
        }
        try {
            JSONObject merged = new JSONObject(values.toString());
            for (Iterator<String> it = settings.keys(); it.hasNext(); ) {
                String key = it.next();
                merged.put(key, settings.get(key));
            }
            values = merged;
            StoreHelper.getInstance().getGlobalStore().putString(KEY_SETTINGS, merged.toString());
        } catch (Exception e) {
            LG.e(TAG, "settings not updated", e);
        }
    }

    /**
     * 1 when personalised recommendation is on (the default), 0 when the user turned it off.
     */
    public int getRecommendMode() {
        return PersonalSetting.getInstance().getPersonalRecommend();
    }

    /**
     * Whether the feed moves on to the next video when one ends; default true.
     */
    public synchronized boolean isAutoPlayNext() {
        return values.optBoolean("auto_play_next", true);
    }

    /**
     * Whether a mix moves on to its next episode when one ends; default true.
     */
    public synchronized boolean isMixAutoPlayNext() {
        return values.optBoolean("mix_auto_play_next", true);
    }

    /**
     * Items per page of the draw feed; 0 or less leaves it to the feed (default 0).
     */
    public synchronized int getDrawLoadCount() {
        return values.optInt("draw_load_count", 0);
    }

    /**
     * Pixels a fling must travel to turn the page; default 25.
     */
    public synchronized int getMinFlingDistance() {
        return values.optInt("min_fling_distance", 25);
    }

    /**
     * Pixels per second a fling must reach to turn the page; default 400.
     */
    public synchronized int getMinFlingVelocity() {
        return values.optInt("min_fling_velocity", 400);
    }

    /**
     * Pixels a slow drag must travel to turn the page; default 0, half the page.
     */
    public synchronized int getMinScrollDistance() {
        return values.optInt("min_scroll_distance", 0);
    }

    /**
     * Milliseconds the first video may take to render before the feed falls back to its cache;
     * 0 or less turns the fallback off (default 3000).
     */
    public synchronized long getRenderSlowDelay() {
        return values.optLong("render_slow_delay", 3000);
    }

    /**
     * Whether a portrait video on a screen at least twice as tall as wide fills the height above
     * the navigation bar; default true.
     */
    public synchronized boolean isTallScreenAdaptEnabled() {
        return values.optBoolean("tall_screen_adapt_enabled", true);
    }

    public synchronized boolean isLikeGuideEnabled() {
        return values.optBoolean("like_guide_enabled", true);
    }

    public synchronized boolean isFollowGuideEnabled() {
        return values.optBoolean("follow_guide_enabled", true);
    }

    /**
     * Whether the comment panel lets the user write comments; default true.
     */
    public synchronized boolean isCommentInputEnabled() {
        return values.optBoolean("comment_input_enabled", true);
    }

    /**
     * Whether the SDK's web pages report what they showed when they close; default false.
     */
    public synchronized boolean isWebMonitorEnabled() {
        return values.optBoolean("web_monitor_enabled", false);
    }

    /**
     * Text size (sp) of a grid cell's title; default 14.
     */
    public synchronized int getGridTitleTextSize() {
        return values.optInt("grid_title_text_size", 14);
    }

    /**
     * Text size (sp) of a grid cell's author name; default 12.
     */
    public synchronized int getGridAuthorTextSize() {
        return values.optInt("grid_author_text_size", 12);
    }

    /**
     * The categories configured for a host scene ({@code scene_config}), empty when none.
     */
    public synchronized List<SceneConfig.ItemEntry> getItems(String scene) {
        JSONObject config = values.optJSONObject("scene_config");
        return SceneConfig.parseItems(config == null || scene == null ? null : config.optJSONArray(scene));
    }

    /**
     * 1 when feed requests of the recommended channel carry the ad SDK's request data; default 0.
     */
    public synchronized int getFeedAdParamSwitch() {
        return values.optInt("feed_ad_param_switch", 0);
    }

    /**
     * The row the first ad of a news list takes (counting from 1); default 4.
     */
    public synchronized int getNewsFirstAdPos() {
        return values.optInt("news_first_ad_pos", 4);
    }

    /**
     * How many items the second ad of a news list comes after the first one; default 6.
     */
    public synchronized int getNewsFollowAdPos() {
        return values.optInt("news_follow_ad_pos", 6);
    }

    /**
     * How many items each later ad of a news list comes after the one before; default 8.
     */
    public synchronized int getNewsFollowAdSep() {
        return values.optInt("news_follow_ad_sep", 8);
    }

    /**
     * How long a list holds its first page for the first ad, in ms; default 1000.
     */
    public synchronized int getAdWaitTime() {
        return values.optInt("ad_wait_time", 1000);
    }

    /**
     * The categories whose lists show no ads; default none.
     */
    public synchronized List<String> getAdDisabledCategories() {
        List<String> categories = new ArrayList<>();
        JSONArray array = values.optJSONArray("ad_disabled_categories");
        for (int i = 0; array != null && i < array.length(); i++) {
            categories.add(array.optString(i));
        }
        return categories;
    }

    /**
     * Plug-in versions the server blocks ({@code plugin_block_versions}); empty when none.
     */
    public synchronized JSONArray getBlockedPluginVersions() {
        JSONArray array = values.optJSONArray("plugin_block_versions");
        return array != null ? array : new JSONArray();
    }

    /**
     * The card position (counting from 1) the first ad of a video card takes; default 3.
     */
    public synchronized int getAdFirstPos() {
        return values.optInt("ad_first_pos", 3);
    }

    /**
     * How many cards each later ad of a video card comes after the one before; default 4.
     */
    public synchronized int getAdFollowSep() {
        return values.optInt("ad_follow_sep", 4);
    }

    /**
     * How many cards the second ad of a video card comes after the first one; default 3.
     */
    public synchronized int getAdFollowPos() {
        return values.optInt("ad_follow_pos", 3);
    }

    /**
     * Whether a single card's cover is scaled to fit inside its frame instead of cropped to fill
     * it; default false.
     */
    public synchronized boolean isCoverCenterInside() {
        return values.optBoolean("cover_center_inside", false);
    }

    /**
     * The corner radius of a single card's cover, in px; default 8.
     */
    public synchronized float getCoverCornerRadius() {
        return (float) values.optDouble("cover_corner_radius", 8);
    }

    /**
     * The ad code id of the draw page the components open; null when not set.
     */
    public synchronized String getDrawAdCodeId() {
        return values.optString("draw_ad_code_id", null);
    }

    /**
     * The native ad code id of the draw page the components open; null when not set.
     */
    public synchronized String getDrawNativeAdCodeId() {
        return values.optString("draw_native_ad_code_id", null);
    }

    /**
     * The page types whose player plays only the video tapped; default none.
     */
    public synchronized List<Integer> getSingleModePages() {
        return intList("single_mode_pages");
    }

    /**
     * The page types whose player shows no ads; default none.
     */
    public synchronized List<Integer> getAdDisabledPages() {
        return intList("ad_disabled_pages");
    }

    private List<Integer> intList(String key) {
        List<Integer> list = new ArrayList<>();
        JSONArray array = values.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optInt(i));
        }
        return list;
    }

    /**
     * The code id of the draw page's half-screen interstitial; null when not set.
     */
    public synchronized String getHalfInterstitialCodeId() {
        return values.optString("half_interstitial_code_id", null);
    }

    /**
     * The code id of the draw page's full-screen interstitial; null when not set.
     */
    public synchronized String getFullInterstitialCodeId() {
        return values.optString("full_interstitial_code_id", null);
    }

    /**
     * The code id of the draw page's small interstitial; null when not set.
     */
    public synchronized String getSmallInterstitialCodeId() {
        return values.optString("small_interstitial_code_id", null);
    }

    /**
     * Whether a draw-feed ad shows its end overlay (replay or next) when its video ends; default
     * true.
     */
    public synchronized boolean isAdOverlayEnabled() {
        return values.optBoolean("ad_overlay_enabled", true);
    }

    /**
     * What the ad's end overlay does: 0 waits for the user, 1 moves on after its time with the
     * video free, 2 holds the video and replays it after its time; default 2.
     */
    public synchronized int getAdOverlayMode() {
        return values.optInt("ad_overlay_mode", 2);
    }

    /**
     * How long the ad's end overlay counts down, in s; default 3.
     */
    public synchronized int getAdOverlayDuration() {
        return values.optInt("ad_overlay_duration", 3);
    }

    /**
     * Whether a tap on a draw-feed ad's avatar counts as a creative click; default false.
     */
    public synchronized boolean isAdAvatarClickable() {
        return values.optBoolean("ad_avatar_clickable", false);
    }

    /**
     * Whether self-rendered draw-feed ads play on the SDK's own player; default true.
     */
    public synchronized boolean isMixAdUseDpPlayer() {
        return values.optBoolean("mix_ad_use_dp_player", true);
    }

    /**
     * The card design of card-style draw-feed ads (1: the small card with the live button);
     * default 1.
     */
    public synchronized int getAdCardStyle() {
        return values.optInt("ad_card_style", 1);
    }

    /**
     * How far into the ad's video its card appears, in ms; default 3000.
     */
    public synchronized int getAdCardDelay() {
        return values.optInt("ad_card_delay", 3000);
    }
}
