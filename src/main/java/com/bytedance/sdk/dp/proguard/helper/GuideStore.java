package com.bytedance.sdk.dp.proguard.helper;

import com.bytedance.sdk.dp.utils.JSON;
import com.bytedance.sdk.dp.utils.StoreHelper;
import com.nativekv.NativeKV;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

/**
 * What the draw feed's guides know across starts, kept in the SDK's global store: whether the
 * swipe, like and follow guides were shown, and the ids of the videos watched while a guide was
 * still to come (the like guide waits for 3, the follow guide for 7).
 */
public class GuideStore {

    private static final String KEY_DRAW_GUIDE = "draw_guide_shown";
    private static final String KEY_LIKE_GUIDE = "like_guide_shown";
    private static final String KEY_FOLLOW_GUIDE = "follow_guide_shown";
    private static final String KEY_WATCHED = "guide_watched_videos";

    private static final GuideStore INSTANCE = new GuideStore();

    public static GuideStore getInstance() {
        return INSTANCE;
    }

    private GuideStore() {
    }

    /**
     * Guides belong to the main feed (page type 0); every other page shows none.
     */
    public static boolean isGuideDisabled(int pageType) {
        return pageType != 0;
    }

    private NativeKV store() {
        return StoreHelper.getInstance().getGlobalStore();
    }

    public boolean isDrawGuideShown() {
        return store().getBoolean(KEY_DRAW_GUIDE, false);
    }

    public void setDrawGuideShown() {
        store().putBoolean(KEY_DRAW_GUIDE, true);
    }

    public boolean isLikeGuideShown() {
        return store().getBoolean(KEY_LIKE_GUIDE, false);
    }

    public void setLikeGuideShown() {
        store().putBoolean(KEY_LIKE_GUIDE, true);
    }

    public boolean isFollowGuideShown() {
        return store().getBoolean(KEY_FOLLOW_GUIDE, false);
    }

    public void setFollowGuideShown() {
        store().putBoolean(KEY_FOLLOW_GUIDE, true);
    }

    public void saveWatched(Set<String> ids) {
        JSONArray array = new JSONArray();
        if (ids != null) {
            for (String id : ids) {
                array.put(id);
            }
        }
        store().putString(KEY_WATCHED, array.toString());
    }

    /**
     * The ids saved last; empty when none.
     */
    public Set<String> getWatched() {
        Set<String> ids = new HashSet<>();
        JSONArray array = JSON.buildArr(store().getString(KEY_WATCHED, "[]"));
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String id = array.optString(i, null);
                if (id != null) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }
}
