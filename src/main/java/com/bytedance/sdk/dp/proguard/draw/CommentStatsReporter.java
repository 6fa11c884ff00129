package com.bytedance.sdk.dp.proguard.draw;

import com.bytedance.sdk.dp.proguard.event.EventBuilder;
import com.bytedance.sdk.dp.proguard.model.FeedItem;

import java.util.Map;

/**
 * The events of the draw feed and its comment panel: feed shows, stays, refreshes, loads and
 * cache swaps; clicks in the more menu and dislikes; and in the comment panel its first scroll,
 * the input click, posted and deleted comments and how long the panel was open. Every event is
 * sent in the category and scene given by {@link #setParams} with the host's common params; item
 * events carry the item's group id and position, the feed's page type and its group type.
 */
public class CommentStatsReporter {

    private String scene;
    private String category;
    private Map<String, Object> commonParams;
    private int showCount;

    /**
     * The scene and feed category the events belong to, and the host's params sent with each.
     */
    @SuppressWarnings("unchecked")
    public void setParams(String scene, String category, Map<String, ?> commonParams) {
        this.scene = scene;
        this.category = category;
        this.commonParams = (Map<String, Object>) commonParams;
    }

    /**
     * Starts a new visit of the feed: the show count starts again.
     */
    public void reset() {
        showCount = 0;
    }

    public void logRefresh(int pageType) {
        event("category_refresh").put("page_type", pageType).send();
    }

    public void logLoadMore(int pageType, String channel, FeedItem current) {
        item(event("category_load_more"), current).put("page_type", pageType).put("channel", channel).send();
    }

    public void logShow(int pageType, String channel, FeedItem current) {
        showCount++;
        item(event("enter_category"), current).put("page_type", pageType).put("channel", channel)
                .put("show_count", showCount).send();
    }

    public void logStay(int pageType, long duration, FeedItem current) {
        item(event("stay_category"), current).put("page_type", pageType).put("duration", duration).send();
    }

    public void logCacheReplace(int requestCount, int cacheSize, int remaining) {
        event("draw_cache_replace").put("request_count", requestCount).put("cache_size", cacheSize)
                .put("remain_count", remaining).send();
    }

    /**
     * A click in the more menu, named by the event (e.g. {@code click_report}).
     */
    public void logClick(String eventName, FeedItem item, int pageType, int groupType) {
        itemEvent(eventName, item, pageType, groupType).send();
    }

    public void logMoreClick(FeedItem item, int pageType, int groupType) {
        itemEvent("click_more", item, pageType, groupType).send();
    }

    public void logDislike(FeedItem item, int pageType, int groupType) {
        itemEvent("dislike", item, pageType, groupType).send();
    }

    /**
     * How long the comment panel of the item was open, in milliseconds.
     */
    public void logCommentDuration(FeedItem item, int pageType, int groupType, long duration) {
        itemEvent("comment_list_duration", item, pageType, groupType).put("duration", duration).send();
    }

    public void reportScroll(FeedItem item, int pageType, int groupType) {
        itemEvent("comment_list_scroll", item, pageType, groupType).send();
    }

    public void reportInputClick(FeedItem item, int pageType, int groupType) {
        itemEvent("comment_input_click", item, pageType, groupType).send();
    }

    public void reportCommentAdded(FeedItem item, int pageType, int groupType) {
        itemEvent("comment_post", item, pageType, groupType).send();
    }

    public void reportCommentDeleted(FeedItem item, int pageType, int groupType) {
        itemEvent("comment_delete", item, pageType, groupType).send();
    }

    private EventBuilder event(String name) {
        return EventBuilder.create(category, name, scene, commonParams);
    }

    private EventBuilder itemEvent(String name, FeedItem item, int pageType, int groupType) {
        return item(event(name), item).put("page_type", pageType).put("group_type", groupType);
    }

    private static EventBuilder item(EventBuilder builder, FeedItem item) {
        if (item != null) {
            builder.put("group_id", item.getGroupId()).put("comment_count", item.getCommentCount());
        }
        return builder;
    }
}
