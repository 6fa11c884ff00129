/*
 * Reports click and show events for guide-card components under the fixed name
 * "open_sv_daoliu_card". Both methods turn a card type string into a component_type value through
 * the same mapping and send enter_from "click_category". Both read the position from the
 * DPComponentPosition argument, and add item fields only when an item is given.
 */
package com.bytedance.sdk.dp.proguard.report;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPComponentPosition;
import com.bytedance.sdk.dp.proguard.event.EventBuilder;
import com.bytedance.sdk.dp.proguard.model.FeedItem;

import java.util.Map;

public class CardEventReporter {

    public static void reportClick(String cardType, DPComponentPosition position, String from, FeedItem item, Map<String, Object> params) {
        final Map<String, Object> parMap = (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(params, Map.class, "com.byted.dpsdksp");
        // Holds the component_type value derived from cardType. Any card type that is not listed
        // maps to null.
        String componentTyoe;
        // A switch on a String calls hashCode, so a null cardType throws NullPointerException.
        switch (cardType) {
            case "video_single_card":
                componentTyoe = "video_single_card";
                break;
            case "video_short_card":
                // For example, "video_short_card" is sent as component_type "image_card".
                componentTyoe = "image_card";
                break;
            case "video_universal_interface":
                componentTyoe = "universal_interface";
                break;
            case "video_banner":
                componentTyoe = "banner";
                break;
            case "video_inner_push":
                componentTyoe = "inapp_push";
                break;
            case "video_bubble":
                componentTyoe = "bubble";
                break;
            case "video_text_chain":
                componentTyoe = "textlink";
                break;
            case "video_pop":
                componentTyoe = "popup";
                break;
            default:
                componentTyoe = null;
        }
        // The `from` argument is the label passed to create. position must be non-null because
        // getPosition is called on it directly.
        EventBuilder builder = EventBuilder.create("open_sv_daoliu_card", "component_click",
                from, parMap).put("component_type", componentTyoe).put("enter_from", "click_category").put("sdk_version", "3.5.0.0")
                .put("component_position", position.getPosition());
        // group_id and category_server are added only when an item is given. Otherwise the event
        // is sent without them.
        if (item != null) {
            builder.put("group_id", item.getGroupId()).put("category_server", item.getCategoryServer());
        }
        builder.send();
    }

    /**
     * Despite its name, eventName only selects component_type; the event name itself is fixed.
     * enterType goes to create as the label.
     */
    public static void reportShow(String eventName, DPComponentPosition position, String enterType, FeedItem item, Map<String, Object> params) {
        final Map<String, Object> parMap = (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(params, Map.class, "com.byted.dpsdksp");
        String componentType;
        // Same mapping as in reportClick, so a new card type has to be added to both switches. A
        // null eventName throws here.
        switch (eventName) {
            case "video_single_card":
                componentType = "video_single_card";
                break;
            case "video_short_card":
                componentType = "image_card";
                break;
            case "video_universal_interface":
                componentType = "universal_interface";
                break;
            case "video_banner":
                componentType = "banner";
                break;
            case "video_inner_push":
                componentType = "inapp_push";
                break;
            case "video_bubble":
                componentType = "bubble";
                break;
            case "video_text_chain":
                componentType = "textlink";
                break;
            case "video_pop":
                componentType = "popup";
                break;
            default:
                componentType = null;
        }
        EventBuilder builder = EventBuilder.create("open_sv_daoliu_card", "component_show",
                enterType, parMap).put("component_type", componentType).put("enter_from", "click_category").put("sdk_version", "3.5.0.0").put("component_position", position.getPosition());
        if (item != null) {
            builder.put("group_id", item.getGroupId()).put("category_server", item.getCategoryServer());
        }
        builder.send();
    }

}
