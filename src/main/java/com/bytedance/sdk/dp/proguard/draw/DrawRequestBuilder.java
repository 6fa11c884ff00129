package com.bytedance.sdk.dp.proguard.draw;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.model.FeedItem;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Mutable parameters for a draw feed request. Fields are public and read directly, and each setter
 * returns this for chaining.
 */
public class DrawRequestBuilder {

   public String groupId;

    public List<FeedItem> feedList;

   public int sourceType;

   public String tabName;

   public String channelId;

    public int pageIndex;

   public String sourceName;

   public Map<String, Object> commonParams;

   public int drawIndex;

   public int loadCount;

   /**
    * duration, feedMode and playMode stay at -1 unless set. category defaults to "" rather than
    * null.
    */
   public long duration = -1;

    public int startIndex;

   public int feedMode = -1;

   public String category = "";

   public int playMode = -1;

   public FeedItem currentItem = null;

    /**
     * The draw page's kind (0 the main feed; the others open it for a list, a mix, an author...),
     * the host's scene, the group type and the priority of the feed it came from, for the page's
     * events.
     */
    public int pageType;
    public String scene;
    public int groupType;
    public int feedPriority;
    /**
     * A mix page's mix: id, number of episodes and title.
     */
    public long mixId;
    public int mixTotal;
    public String mixTitle;
    /**
     * Where the user came from, and the extra cards the feed is asked for.
     */
    public String enterSource;
    public int extraType;
    /**
     * An item put at the top of the first page.
     */
    public FeedItem insertFeed;
    /**
     * The draw and native ad codes when the host gave no widget params.
     */
    public String adCodeId;
    public String nativeAdCodeId;
    /**
     * The index of the given list to start at, for a list page (2) and a tab page (16).
     */
    public int playPosition;
    public int tabPosition;

    private DrawRequestBuilder() {
    }

    public static DrawRequestBuilder newBuilder() {
        return new DrawRequestBuilder();
    }

    public DrawRequestBuilder setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    /**
     * A null item is ignored and keeps the current list. Otherwise the list is replaced by this
     * single item.
     */
    public DrawRequestBuilder setItem(FeedItem item) {
        if (item == null) {
            return this;
        }

        if (feedList == null) {
            feedList = new LinkedList<>();
        }
        feedList.clear();
        feedList.add(item);
        return this;
    }


    /**
     * A null list leaves items unchanged, while an empty list clears them so hasFeeds() turns
     * false. The elements are copied into the builder's own list, so later changes to the argument
     * list do not reach it.
     */
    public DrawRequestBuilder setItems(List<FeedItem> list) {
        list = (List) ZeusTransformUtils.wrapperContextForParams(list, List.class, "com.byted.dpsdksp");


        if (list == null) {
            return this;
        }
        if (feedList == null) {
            feedList = new LinkedList<>();
        }
        feedList.clear();
        feedList.addAll(list);
        return this;
    }


    public DrawRequestBuilder setSourceType(int sourceType) {
        this.sourceType = sourceType;
        return this;
    }

    public DrawRequestBuilder setTabName(String tabName) {
        this.tabName = tabName;
        return this;
    }

    public DrawRequestBuilder setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    /**
     * True only when at least one item is held.
     */
    public boolean hasFeeds() {
        return feedList != null && !feedList.isEmpty();
    }

    public DrawRequestBuilder setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }

    public DrawRequestBuilder setSourceName(String name) {
        this.sourceName = name;
        return this;
    }

    public DrawRequestBuilder setExtras(Map<String, Object> extras) {
        extras = (Map) ZeusTransformUtils.wrapperContextForParams(extras, Map.class, "com.byted.dpsdksp");


        this.commonParams = extras;
        return this;
    }

    public DrawRequestBuilder setDrawIndex(int drawIndex) {
        this.drawIndex = drawIndex;
        return this;
    }

    public DrawRequestBuilder setLoadCount(int loadCount) {
        this.loadCount = loadCount;
        return this;
    }

    public DrawRequestBuilder setStartIndex(int startIndex) {
        this.startIndex = startIndex;
        return this;
    }

    public DrawRequestBuilder setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public DrawRequestBuilder setFeedMode(int feedMode) {
        this.feedMode = feedMode;
        return this;
    }

    public DrawRequestBuilder setCategory(String category) {
        this.category = category;
        return this;
    }

    public DrawRequestBuilder setPlayMode(int playMode) {
        this.playMode = playMode;
        return this;
    }

    public DrawRequestBuilder setCurrentItem(FeedItem item) {
        currentItem = item;
        return this;
    }

}
