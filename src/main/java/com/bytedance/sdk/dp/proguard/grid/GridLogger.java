/*
 * Sends grid analytics events through EventBuilder from one lazily created instance. It logs a
 * client-show event with the item's ids and viewing durations, and a pull-to-refresh event tagged
 * with a scene type derived from the card style.
 */
package com.bytedance.sdk.dp.proguard.grid;

import android.text.TextUtils;

import com.bytedance.sdk.dp.DPWidgetGridParams;
import com.bytedance.sdk.dp.proguard.event.EventBuilder;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.report.VideoEventReporter;
import com.bytedance.sdk.dp.utils.LG;

class GridLogger {

    /**
     * volatile, together with the second null check inside the lock, keeps getInstance from
     * returning a partly built object or creating two instances across threads.
     */
    private static volatile GridLogger instance;

    private GridLogger() {
    }

    public static GridLogger getInstance() {
        if (instance == null) {
            synchronized (GridLogger.class) {
                if (instance == null) {
                    instance = new GridLogger();
                }
            }
        }
        return instance;
    }

    /**
     * client_show
     *
     * @param category     category_name
     * @param duration     停留时长
     * @param max_duration 最大停留时长
     */
    public void logClientShow(String category, FeedItem dataBean, long duration, long max_duration, String scene) {
        // A missing category, a null item or a group id of -1 only writes a debug line, and no
        // event is sent.
        if (TextUtils.isEmpty(category) || dataBean == null || dataBean.getGroupId() == -1) {
            LG.d("GridLog", "grid client show category or groupId exception");
            return;
        }
        EventBuilder.create(category, "client_show", scene, null)
                .put("category_name", category)
                .put("group_id", dataBean.getGroupId())
                .put("category_server", dataBean.getCategoryServer())
                .put("item_id", dataBean.getItemId())
                .put("group_source", dataBean.getGroupSource())
                .put("duration", duration)
                .put("max_duration", max_duration)
                .send();
        LG.d("gridClientShow groupId = " + dataBean.getGroupId() + ", duration = " + duration + ", maxDuration = " + max_duration);
    }

    /**
     * category_refresh_pull
     *
     * @param category_name 频道类别
     */
    public void logRefreshPull(DPWidgetGridParams params, String category_name) {
        // A null params sends nothing; category_name is not checked.
        if (params == null) {
            return;
        }
        // Card style 2 maps to 11, style 1 to 1 and any other style to 0 before
        // VideoEventReporter.getSceneType turns it into the reported value.
        int sceneType = 0;
        if (params.mCardStyle == 2) {
            sceneType = 11;
        } else if (params.mCardStyle == 1) {
            sceneType = 1;
        }
        EventBuilder.create(category_name, "category_refresh_pull", params.mScene, null)
                .put("category_name", category_name)
                .put("position", "detail")
                .put("scene_type", VideoEventReporter.getSceneType(sceneType))
                .send();
    }
}
