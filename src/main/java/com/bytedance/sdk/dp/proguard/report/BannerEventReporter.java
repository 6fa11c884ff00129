/*
 * Static helpers that build banner show, category stay and app evoke events with EventBuilder and
 * then send them. Each call passes a name, an event key, a label and extra params to
 * EventBuilder.create, adds fixed keys, and adds optional keys only when a guard holds.
 */
package com.bytedance.sdk.dp.proguard.report;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.event.EventBuilder;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.utils.LG;

import java.util.HashMap;
import java.util.Map;

public class BannerEventReporter {
    /**
     * category_name is filled with eventName. The categoryName argument goes to create as its
     * third argument.
     */
    public static void reportBannerShow(String eventName, String categoryName, Map<String, Object> params, long fromGid, long groupId) {
        EventBuilder builder = EventBuilder.create(eventName, "banner_client_show",
                categoryName, (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(params, Map.class, "com.byted.dpsdksp"))
                .put("category_name", eventName)
                .put("group_id", groupId)
                .put("enter_from", "click_banner");
        // from_gid is sent only for a positive id. A value of 0 or below leaves the key out.
        if (fromGid > 0) {
            builder.put("from_gid", fromGid);
        }
        builder.send();
    }

    public static void reportStayCategory(String category, String categoryType, long stayTime, Map<String, Object> params, boolean firstEntry, boolean isClickBanner, long fromGid) {
        final Map<String, Object> wrapperParas = (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(params, Map.class, "com.byted.dpsdksp");
        // The stay time is logged under the "NewsReporter" tag before the event is built.
        LG.d("NewsReporter", "stay time = " + stayTime);
        // enter_type and enter_from are chosen from the two flags. For example, firstEntry false
        // with isClickBanner true gives "back_enter" and "click_banner".
        EventBuilder builder = EventBuilder.create(category, "stay_category", categoryType, wrapperParas)
                .put("category_name", category)
                .put("stay_time", stayTime)
                .put("sdk_version", "3.5.0.0")
                .put("enter_type", firstEntry ? "first_enter" : "back_enter")
                .put("enter_from", isClickBanner ? "click_banner" : "click_category");
        // from_gid is attached only on first entry. A back entry omits it even when fromGid is
        // positive.
        if (firstEntry && fromGid > 0) {
            builder.put("from_gid", fromGid);
        }
        builder.send();
    }

    public static void reportAppEvokeDetail(String category, String type,
                                            String enterFrom,
                                            FeedItem item, String componentType, long fromGid, HashMap<String, Object> extraEventParams) {
        // extraEventParams is passed to create as it is, without going through
        // wrapperContextForParams.
        EventBuilder builder = EventBuilder.create(category, "app_evoke", type, extraEventParams)
                .put("enter_from", enterFrom)
                .put("sdk_version", "3.5.0.0")
                .put("position", "detail")
                .put("component_type", componentType);
        // With a null item the event is still sent, but without group_id, item_id, group_source
        // and category_server.
        if (item != null) {
            builder.put("group_id", item.getGroupId())
                    .put("item_id", item.getItemId())
                    .put("group_source", item.getGroupSource())
                    .put("category_server", item.getCategoryServer());
        }
        if (fromGid > 0) {
            builder.put("from_gid", fromGid);
        }
        builder.send();
    }
}
