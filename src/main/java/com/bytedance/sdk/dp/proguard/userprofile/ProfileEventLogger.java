/*
 * Sends analytics events for the user profile page through EventBuilder. Each public method wraps
 * the caller's extra map and resolves a category name from the widget's scene. It then sends one
 * event built from that name, the scene and fixed keys. getCategoryName supplies a constant
 * fallback when the scene has no preferred value. profileParam must not be null, because its scene
 * is read unconditionally.
 */
package com.bytedance.sdk.dp.proguard.userprofile;

import android.text.TextUtils;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetUserProfileParam;
import com.bytedance.sdk.dp.proguard.event.EventBuilder;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.helper.SceneUtils;
import com.bytedance.sdk.dp.utils.LG;

import java.util.Map;

public class ProfileEventLogger {

    public static void logPageEnter(DPWidgetUserProfileParam profileParam,
                                    boolean isMine, String from, Map<String, Object> extraMap) {
        extraMap = (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(extraMap, Map.class,
                "com.byted.dpsdksp");
        String sceneName = getCategoryName(profileParam);
        // isMine true gives "click_more_mine" and false gives "click_others"; from is reported as
        // page_name.
        String enterType = isMine ? "click_more_mine" : "click_others";
        EventBuilder.create(sceneName, "enter_page", profileParam.mScene, extraMap)
                .put("enter_type", enterType)
                .put("page_name", from)
                .send();
    }

    public static void logFavoriteShow(DPWidgetUserProfileParam profileParam, FeedItem item,
                                       long duration, long maxDuration,
                                       Map<String, Object> extraMap) {
        extraMap = (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(extraMap, Map.class,
                "com.byted.dpsdksp");
        String categoryName = getCategoryName(profileParam);
        // A null item or a group id of -1 drops the event with only a debug log, so nothing is
        // sent for items that have no group.
        if (TextUtils.isEmpty(categoryName) || item == null || item.getGroupId() == -1) {
            LG.d("EventLog", "favorite client show category or groupId exception");
            return;
        }

        EventBuilder.create(getCategoryName(profileParam), "client_show", profileParam.mScene, extraMap)
                .put("enter_from", "click_my_like")
                .put("category_name", categoryName)
                .put("scene_type", "block")
                .put("category_name", "my_like")
                .put("group_id", item.getGroupId())
                .put("category_server", item.getCategoryServer())
                .put("item_id", item.getItemId())
                .put("group_source", item.getGroupSource())
                .put("duration", duration)
                .put("max_duration", maxDuration)
                .send();
        LG.d("favorite client show groupId = " + item.getGroupId()
                + ", duration = " + duration + ", maxDuration = " + maxDuration);
    }

    /**
     * Returns the scene's preferred value, or "hotsoon_video_detail_draw" when that value is null
     * or empty, so the result is never empty.
     */
    private static String getCategoryName(DPWidgetUserProfileParam profileParam) {
        String sceneName = SceneUtils.findPreferredValue(profileParam.mScene);
        if (TextUtils.isEmpty(sceneName)) {
            return "hotsoon_video_detail_draw";
        }
        return sceneName;
    }
}
