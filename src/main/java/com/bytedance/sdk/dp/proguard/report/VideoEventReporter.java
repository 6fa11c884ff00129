/*
 * Sends video analytics events through EventBuilder, each built from a name, an event key, a label
 * and wrapped params, then ended with send. The reporters share fields such as enter_from,
 * category_name, list_entrance, scene_type and component_type. These come from mapping helpers
 * that turn the numeric category type, and sometimes the sub type or the item, into strings. The
 * same category type can map to different values in different helpers. Item-based keys are added
 * only when a FeedItem is present.
 */
package com.bytedance.sdk.dp.proguard.report;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPRole;
import com.bytedance.sdk.dp.proguard.event.EventBuilder;
import com.bytedance.sdk.dp.proguard.model.FeedItem;

import java.util.Map;

public class VideoEventReporter {

    public static void reportWatchTogether(String category, String label, int categoryType, int subCategoryType, long groupId, String type, Map<String, Object> params) {
        EventBuilder builder = EventBuilder.create(category, "enter_watch_together", label, (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(params, Map.class, "com.byted.dpsdksp"))
                .put("enter_from", "click_category")
                .put("type", type);
        // group_id is added only for a positive id, so 0 leaves the key out.
        if (groupId > 0) {
            builder.put("group_id", groupId);
        }
        builder.send();
    }

    public static void reportAppEvokeForItem(String category, FeedItem item, int categoryType,
                                             String detailType,
                                             int subCategoryType,
                                             Map<String, Object> params) {
        final Map<String, Object> wrapperParas = (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(params, Map.class, "com.byted.dpsdksp");
        // Fills in the derived fields and then delegates. For example, categoryType 3 with
        // subCategoryType 1, for an item that is neither outside nor from the API, gives
        // enter_from "click_headline", list_entrance "feed" and component_type "image_card".
        reportAppEvoke(category, item, detailType, getEnterFrom(item, categoryType, subCategoryType),
                getListEntrance(categoryType, subCategoryType), getComponentType(categoryType), wrapperParas);
    }

    public static void reportAppEvoke(String category, FeedItem item, String detailType,
                                      String enterFrom, String listEntrance, String componentType, Map<String, Object> params) {
        EventBuilder builder = EventBuilder.create(category, "app_evoke", detailType, (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(params, Map.class, "com.byted.dpsdksp"))
                .put("enter_from", enterFrom)
                .put("list_entrance", listEntrance)
                .put("sdk_version", "3.5.0.0")
                .put("position", "detail")
                .put("component_type", componentType);
        // A null item still sends the event, just without the item keys.
        if (item != null) {
            builder.put("group_id", item.getGroupId())
                    .put("item_id", item.getItemId())
                    .put("group_source", item.getGroupSource())
                    .put("category_server", item.getCategoryServer());
        }
        builder.send();
    }

    public static void reportRtDislike(String category, String label, Map<String, Object> params, FeedItem item, int categoryType, int subCategoryType, String position) {
        final Map<String, Object> wrapperParas = (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(params, Map.class, "com.byted.dpsdksp");
        // Unlike reportAppEvoke, a null item means no event is sent at all.
        if (item == null) {
            return;
        }
        // For example, categoryType 1 gives category_name "hotsoon_video", enter_from
        // "click_category", an empty list_entrance, scene_type "block" and component_type
        // "others".
        String categoryName = getCategoryName(categoryType, subCategoryType);
        String enterFrom = getEnterFrom(item, categoryType, subCategoryType);
        String listEntrance = getListEntrance(categoryType, subCategoryType);
        EventBuilder builder = EventBuilder.create(category, "rt_dislike", label, wrapperParas)
                .put("category_server", item.getCategoryServer())
                .put("group_id", item.getGroupId())
                .put("item_id", item.getItemId())
                .put("group_source", item.getGroupSource())
                .put("category_name", categoryName)
                .put("position", position)
                .put("enter_from", enterFrom)
                .put("list_entrance", listEntrance)
                .put("scene_type", getSceneType(categoryType))
                .put("component_type", getComponentType(categoryType));
        builder.send();
    }

    public static void reportVideoPlayFirstDraw(Object data, String category, String detailType,
                                                long duration,
                                                int categoryType,
                                                int subCategoryType,
                                                String group,
                                                String reason, Map<String, Object> parmas) {
        final Map<String, Object> wrapperParas = (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(parmas, Map.class, "com.byted.dpsdksp");
        // A null data object sends nothing.
        if (data == null) {
            return;
        }
        // item stays null when data is not a FeedItem. getEnterFrom then skips its outside and API
        // checks and decides from the category types alone.
        FeedItem item = ZeusTransformUtils.instanceOf(data, FeedItem.class) ? (FeedItem) ZeusTransformUtils.preCheckCast(data, FeedItem.class, "com.byted.dpsdksp") : null;
        String categoryName = getCategoryName(categoryType, subCategoryType);
        String enterFrom = getEnterFrom(item, categoryType, subCategoryType);
        String listEntrance = getListEntrance(categoryType, subCategoryType);
        String feedtype = getFeedType(data);
        // For data that is not a FeedItem, group_id and item_id are sent as 0L, group_source as 0,
        // and feed_type as "ads".
        EventBuilder builder = EventBuilder.create(category, "video_play_draw_first", detailType, wrapperParas)
                .put("group_id", ZeusTransformUtils.instanceOf(data, FeedItem.class) ? ((FeedItem) ZeusTransformUtils.preCheckCast(data, FeedItem.class, "com.byted.dpsdksp")).getGroupId() : 0L)
                .put("item_id", ZeusTransformUtils.instanceOf(data, FeedItem.class) ? ((FeedItem) ZeusTransformUtils.preCheckCast(data, FeedItem.class, "com.byted.dpsdksp")).getItemId() : 0L)
                .put("feed_type", feedtype)
                .put("group_source", ZeusTransformUtils.instanceOf(data, FeedItem.class) ? ((FeedItem) ZeusTransformUtils.preCheckCast(data, FeedItem.class, "com.byted.dpsdksp")).getGroupSource() : 0)
                .put("category_name", categoryName)
                .put("enter_from", enterFrom)
                .put("position", "detail")
                .put("duration", duration)
                .put("list_entrance", listEntrance)
                .put("video_play_type", group)
                .put("cache_play_reason", reason)
                .put("scene_type", getSceneType(categoryType))
                .put("component_type", getComponentType(categoryType));

        // category_server is only available from a FeedItem, so it is left out otherwise.
        if (ZeusTransformUtils.instanceOf(data, FeedItem.class)) {
            builder.put("category_server", ((FeedItem) ZeusTransformUtils.preCheckCast(data, FeedItem.class, "com.byted.dpsdksp")).getCategoryServer());
        }
        builder.send();
    }

    public static void reportStayOtherPage(String name, String category, String detailType, long stayTime, Map<String, Object> params) {
        // name is the event name, while category is sent as page_name.
        EventBuilder.create(name, "stay_other_page", detailType, (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(params, Map.class, "com.byted.dpsdksp"))
                .put("sdk_version", "3.5.0.0")
                .put("page_name", category)
                .put("stay_time", stayTime)
                .send();
    }

    public static void reportEnterPage(String category, int categoryType, String detailType, Map<String, Object> params) {
        // page_name is always "compilation_list". Only enter_type depends on categoryType.
        EventBuilder.create(category, "enter_page", detailType, (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(params, Map.class, "com.byted.dpsdksp"))
                .put("page_name", "compilation_list")
                .put("enter_type", getEnterType(categoryType))
                .send();
    }

    public static String getEnterFrom(FeedItem item, int categoryType, int subCategoryType) {
        // DPRole.NONE matches neither role branch, so only the item and the category types decide
        // the result.
        return getEnterFromWithRole(item, categoryType, subCategoryType, DPRole.NONE);
    }

    public static String getEnterFromWithRole(FeedItem item, int categoryType, int subCategoryType, DPRole dpRole) {
        // The first matching branch wins, in this order: role, outside item, API item, then
        // categoryType. For example, role HOST gives "click_watch_together" even for an outside
        // item. Any type not listed keeps "click_category".
        String enterFrom = "click_category";
        if (dpRole == DPRole.HOST) {
            enterFrom = "click_watch_together";
        } else if (dpRole == DPRole.USER) {
            enterFrom = "click_join_watch_together";
        } else if (item != null && item.isOutside()) {
            enterFrom = "click_outside";
        } else if (item != null && item.isFromApi()) {
            enterFrom = "click_news_api";
        } else if (categoryType == 2) {
            enterFrom = "click_pgc";
        } else if (categoryType == 3
                || categoryType == 12) {
            // A sub type of 2 or more leaves "click_category". For example, categoryType 12 with
            // subCategoryType 3 gives "click_category".
            if (subCategoryType < 2) {
                enterFrom = "click_headline";
            }
        } else if (categoryType == 4) {
            enterFrom = "click_huoshan_card";
        } else if (categoryType == 5) {
            enterFrom = "click_huoshan_news";
        } else if (categoryType == 13
                || categoryType == 8
                || categoryType == 7
                || categoryType == 6
                || categoryType == 9
                || categoryType == 10
                || categoryType == 14) {
            // these card types keep "click_category"
        } else if (categoryType == 16) {
            enterFrom = "click_my_like";
        } else if (categoryType == 17) {
            enterFrom = "click_share";
        } else if (categoryType == 18) {
            enterFrom = "click_push";
        } else if (categoryType == 19 || categoryType == 20) {
            enterFrom = "click_compilation";
        }
        return enterFrom;
    }

    public static String getFeedType(Object data) {
        // Stays "ads" for anything that is not a FeedItem, and for a FeedItem that is an ad but
        // not live.
        String feedtype = "ads";
        if (ZeusTransformUtils.instanceOf(data, FeedItem.class)) {
            // Live is checked first, so a FeedItem that is both live and an ad reports "live".
            if (((FeedItem) ZeusTransformUtils.preCheckCast(data, FeedItem.class, "com.byted.dpsdksp")).isLive()) {
                feedtype = "live";
            } else {
                if (!((FeedItem) ZeusTransformUtils.preCheckCast(data, FeedItem.class, "com.byted.dpsdksp")).isAd()) {
                    feedtype = "video";
                }
            }
        }
        return feedtype;
    }

    public static String getComponentType(int categoryType) {
        String componentType;
        // Types without a case, such as 1, 2, 5, 11 and 16, fall to "others".
        switch (categoryType) {
            case 3:
            case 12:
            case 13:
                componentType = "image_card";
                break;
            case 4:
                componentType = "video_single_card";
                break;
            case 6:
                componentType = "textlink";
                break;
            case 7:
                componentType = "bubble";
                break;
            case 8:
                componentType = "banner";
                break;
            case 9:
                componentType = "inapp_push";
                break;
            case 10:
                componentType = "popup";
                break;
            case 14:
                componentType = "universal_interface";
                break;
            default:
                componentType = "others";
                break;
        }
        return componentType;
    }

    public static String getCategoryName(int categoryType, int subCategoryType) {
        // Types without a case, such as 17 and 18, keep "hotsoon_video_detail_draw".
        String categoryName = "hotsoon_video_detail_draw";
        switch (categoryType) {
            case 1:
                categoryName = "hotsoon_video";
                break;
            case 11:
                categoryName = "hotsoon_video";
                break;
            case 2: {
                categoryName = "profile";
            }
            break;
            case 12:
            case 3: {
                // Split by sub type. Below 2 gives "__all__", 16 and above gives the detail-draw
                // name, and 2 to 15 gives the card name. For example, sub type 5 gives
                // "hotsoon_video_feed_card".
                if (subCategoryType < 2) {
                    categoryName = "__all__";
                } else if (subCategoryType >= 16) {
                    categoryName = "hotsoon_video_feed_detail_draw";
                } else {
                    categoryName = "hotsoon_video_feed_card";
                }
            }
            break;
            case 4: {
                categoryName = "hotsoon_video_feed_card";
            }
            break;
            case 5: {
                categoryName = "hotsoon_draw_news";
            }
            break;
            case 13:
            case 8:
            case 7:
            case 6:
            case 9:
            case 10:
            case 14: {
                categoryName = "open_sv_daoliu_card";
            }
            break;
            case 16: {
                categoryName = "my_like";
            }
            break;
            case 15: {
                categoryName = "follow_feed_category";
            }
            break;
            case 19:
            case 20: {
                categoryName = "compilation";
            }
            break;
        }
        return categoryName;
    }

    public static String getSceneType(int categoryType) {
        String sceneType = "";
        // Only types 1 and 11 have a scene type. Every other type returns an empty string.
        switch (categoryType) {
            case 1: {
                sceneType = "block";
            }
            break;
            case 11: {
                sceneType = "video_double_feed";
            }
            break;
        }
        return sceneType;
    }


    public static String getListEntrance(int categoryType, int subCategoryType) {
        String listEntrance = "";
        // Only types 3, 12 and 13 have an entrance; others return an empty string. For example,
        // type 13 with sub type 0 gives "feed", and sub type 2 gives "more_shortvideo".
        switch (categoryType) {
            case 13:
            case 12:
            case 3: {
                if (subCategoryType < 2) {

                    listEntrance = "feed";
                } else {
                    listEntrance = "more_shortvideo";
                }
            }
        }
        return listEntrance;
    }

    public static String getEnterType(int categoryType) {
        String enterType;

        // Only 15, 16 and 2 have their own values. Every other type, including the compilation
        // types 19 and 20, gives "click_recommend_video".
        switch (categoryType) {
            case 15:
                enterType = "click_follow_video";
                break;
            case 16:
                enterType = "click_my_like_video";
                break;
            case 2:
                enterType = "click_profile";
                break;
            default:
                enterType = "click_recommend_video";
                break;
        }
        return enterType;
    }

}
