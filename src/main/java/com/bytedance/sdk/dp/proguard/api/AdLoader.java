package com.bytedance.sdk.dp.proguard.api;

import java.util.HashMap;
import java.util.Map;

/**
 * The extra data the draw page's ad requests carry for the ad SDK: the feed's category, its kind
 * of content and whether the page plays together with another device (co-watch roles).
 */
public class AdLoader {

    /**
     * @param soloPlay    true outside co-watch (the widget's role is NONE)
     * @param category    the feed's category
     * @param contentType the widget's content type (2: live)
     */
    public static Map<String, Object> buildAdExtra(boolean soloPlay, String category, int contentType) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("category", category);
        extra.put("content_type", contentType);
        extra.put("watch_together", soloPlay ? 0 : 1);
        return extra;
    }
}
