package com.bytedance.sdk.dp.host.core.web;

import com.bytedance.sdk.dp.proguard.event.EventBuilder;
import com.bytedance.sdk.dp.proguard.model.FeedItem;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The web page monitor: when a page of the SDK closes, one {@code web_page_monitor} event tells
 * what it showed ({@link com.bytedance.sdk.dp.proguard.helper.WebViewHolderUtils#collect}), for
 * which item, with which background, and how long it was open.
 */
public class WebReporter {

    private static final WebReporter INSTANCE = new WebReporter();

    public static WebReporter getInstance() {
        return INSTANCE;
    }

    private WebReporter() {
    }

    /**
     * A report for a page shown in the scene, with the host's extra params.
     */
    public static Builder newBuilder(String scene, Map<String, Object> extraParams) {
        return new Builder(scene, extraParams);
    }

    public void report(Builder builder) {
        EventBuilder event = EventBuilder.create(builder.source, "web_page_monitor", builder.scene, builder.extraParams);
        if (builder.webInfo != null) {
            for (Iterator<String> it = builder.webInfo.keys(); it.hasNext(); ) {
                String key = it.next();
                event.put(key, builder.webInfo.opt(key));
            }
        }
        if (builder.feedItem != null) {
            event.put("group_id", builder.feedItem.getGroupId());
        }
        event.put("background_color", String.format("#%08X", builder.backgroundColor))
                .put("duration", builder.duration)
                .send();
    }

    /**
     * What one report says.
     */
    public static class Builder {

        private final String scene;
        private final Map<String, Object> extraParams;
        private JSONObject webInfo;
        private String source;
        private int backgroundColor;
        private FeedItem feedItem;
        private long duration;

        Builder(String scene, Map<String, Object> extraParams) {
            this.scene = scene;
            this.extraParams = extraParams;
        }

        public Builder setWebInfo(JSONObject webInfo) {
            this.webInfo = webInfo;
            return this;
        }

        /**
         * The feed category the page was opened from.
         */
        public Builder setSource(String source) {
            this.source = source;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder setFeedItem(FeedItem feedItem) {
            this.feedItem = feedItem;
            return this;
        }

        /**
         * How long the page was open, in milliseconds.
         */
        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }
    }
}
