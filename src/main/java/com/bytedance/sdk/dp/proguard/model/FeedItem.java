package com.bytedance.sdk.dp.proguard.model;

import android.text.TextUtils;

import com.bytedance.sdk.dp.proguard.request.FeedParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One item of a content feed: a video, an article, a live room, an ad slot or an extra card,
 * with its author, media, counts and mix. Items come from {@link FeedParser}, which documents the
 * JSON; {@link #toJson()} writes the same format back. Besides the server's data an item carries
 * client-side state: where it came from (cache, preload, outside caller, API), whether it was
 * inserted, and the interstitial ads attached to it.
 */
public class FeedItem {

    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_ARTICLE = "article";
    public static final String TYPE_LIVE = "live";
    public static final String TYPE_AD = "ad";
    public static final String TYPE_EXTRA = "extra";

    private long groupId;
    private long itemId;
    private int groupSource;
    private String title;
    private String contentType;
    private String category;
    private String categoryServer;
    private String source;
    private long behotTime;
    private long publishTime;
    private long cursorTime;
    private String shareUrl;
    private String commentUrl;
    private int commentCount;
    private int likeCount;
    private int watchCount;
    private boolean stick;
    private boolean stickProtect;
    private boolean top;
    private boolean rootGroup;
    private int imageMode;
    private int authorFlag;
    private String extra;
    private String reqId;
    private boolean liked;
    private boolean favored;
    private VideoInfo video;
    private ImageInfo coverImage;
    private List<ImageInfo> coverList = new ArrayList<>();
    private List<ImageInfo> imageList = new ArrayList<>();
    private AuthorInfo author;
    private List<FeedLabel> dislikeLabels = new ArrayList<>();
    private MixInfo mixInfo;
    private GuideData guideData;
    private JSONObject liveData;
    private String liveSource;
    private FeedItem halfInterstitial;
    private FeedItem fullInterstitial;
    private FeedItem smallInterstitial;

    private boolean outside;
    private boolean inserted;
    private boolean fromCache;
    private boolean fromPreload;
    private boolean fromApi;
    private String apiParams;
    private String apiExtra;
    private boolean inDetail;
    private boolean disliked;
    private boolean blocked;
    private long showTime;

    /**
     * Reads one item of the format {@link FeedParser} documents; null for a null object.
     */
    public static FeedItem parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        FeedItem item = new FeedItem();
        item.groupId = json.optLong("group_id");
        item.itemId = json.optLong("item_id", item.groupId);
        item.groupSource = json.optInt("group_source");
        item.title = json.optString("title", null);
        item.contentType = json.optString("content_type", TYPE_VIDEO);
        item.category = json.optString("category", null);
        item.categoryServer = json.optString("category_server", null);
        item.source = json.optString("source", null);
        item.behotTime = json.optLong("behot_time");
        item.publishTime = json.optLong("publish_time");
        item.cursorTime = json.optLong("cursor_time", item.behotTime);
        item.shareUrl = json.optString("share_url", null);
        item.commentUrl = json.optString("comment_url", null);
        item.commentCount = json.optInt("comment_count");
        item.likeCount = json.optInt("like_count");
        item.watchCount = json.optInt("watch_count");
        item.stick = json.optBoolean("is_stick");
        item.stickProtect = json.optBoolean("is_stick_protect");
        item.top = json.optBoolean("is_top");
        item.rootGroup = json.optBoolean("is_root_group", true);
        item.imageMode = json.optInt("image_mode");
        item.authorFlag = json.optInt("author_flag");
        item.extra = json.optString("extra", null);
        item.reqId = json.optString("req_id", null);
        item.apiParams = json.optString("api_params", null);
        item.apiExtra = json.optString("api_extra", null);
        item.liked = json.optBoolean("is_liked");
        item.favored = json.optBoolean("is_favored");
        item.video = VideoInfo.parse(json.optJSONObject("video"));
        item.coverImage = ImageInfo.parse(json.optJSONObject("cover_image"));
        item.coverList = parseImages(json.optJSONArray("cover_list"));
        item.imageList = parseImages(json.optJSONArray("image_list"));
        item.author = AuthorInfo.parse(json.optJSONObject("user_info"));
        item.dislikeLabels = FeedLabel.parseList(json.optJSONArray("filter_words"));
        item.mixInfo = MixInfo.parse(json.optJSONObject("mix_info"));
        item.guideData = GuideData.parse(json.optJSONObject("guide_data"));
        item.liveData = json.optJSONObject("live_data");
        item.liveSource = json.optString("live_source", null);
        item.halfInterstitial = parse(json.optJSONObject("half_interstitial"));
        item.fullInterstitial = parse(json.optJSONObject("full_interstitial"));
        item.smallInterstitial = parse(json.optJSONObject("small_interstitial"));
        return item;
    }

    private static List<ImageInfo> parseImages(JSONArray array) {
        List<ImageInfo> images = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                ImageInfo image = ImageInfo.parse(array.optJSONObject(i));
                if (image != null) {
                    images.add(image);
                }
            }
        }
        return images;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getGroupIdStr() {
        return String.valueOf(groupId);
    }

    public long getItemId() {
        return itemId;
    }

    public int getGroupSource() {
        return groupSource;
    }

    public String getTitle() {
        return title;
    }

    /**
     * One of {@link #TYPE_VIDEO}, {@link #TYPE_ARTICLE}, {@link #TYPE_LIVE}, {@link #TYPE_AD},
     * {@link #TYPE_EXTRA}.
     */
    public String getContentType() {
        return contentType;
    }

    public boolean isVideo() {
        return TYPE_VIDEO.equals(contentType);
    }

    public boolean isArticle() {
        return TYPE_ARTICLE.equals(contentType);
    }

    public boolean isLive() {
        return TYPE_LIVE.equals(contentType);
    }

    /**
     * An ad slot: the list shows an ad at this place.
     */
    public boolean isAd() {
        return TYPE_AD.equals(contentType);
    }

    public boolean isExtra() {
        return TYPE_EXTRA.equals(contentType);
    }

    /**
     * True for an article that also carries a video.
     */
    public boolean hasVideo() {
        return video != null && !TextUtils.isEmpty(video.getUrl());
    }

    /**
     * A video item with a stream to play.
     */
    public boolean isPlayable() {
        return isVideo() && hasVideo();
    }

    /**
     * The feed category the item was requested for.
     */
    public String getCategory() {
        return category;
    }

    /**
     * The category the server filed the item under.
     */
    public String getCategoryServer() {
        return categoryServer;
    }

    public String getSource() {
        return source;
    }

    /**
     * Seconds; the time the item entered the feed, used to page the next request.
     */
    public long getBehotTime() {
        return behotTime;
    }

    /**
     * Seconds.
     */
    public long getPublishTime() {
        return publishTime;
    }

    /**
     * Seconds; the paging cursor of an author's item list.
     */
    public long getCursorTime() {
        return cursorTime;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * The url of the item's comment page.
     */
    public String getCommentInfo() {
        return commentUrl;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getWatchCount() {
        return watchCount;
    }

    public boolean isStick() {
        return stick;
    }

    public boolean isStickProtect() {
        return stickProtect;
    }

    public boolean isTop() {
        return top;
    }

    /**
     * True when the item is the original of a group, not a repost.
     */
    public boolean isRootGroup() {
        return rootGroup;
    }

    /**
     * 1 small image, 2 three images, 3 large image; other values show text only.
     */
    public int getImageMode() {
        return imageMode;
    }

    public int getAuthorFlag() {
        return authorFlag;
    }

    /**
     * The host's own data for the item, passed back to it unchanged.
     */
    public String getExtra() {
        return extra;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isFavored() {
        return favored;
    }

    public void setFavored(boolean favored) {
        this.favored = favored;
    }

    public VideoInfo getVideo() {
        return video;
    }

    /**
     * What the video's play info is asked for again with: its video id, or the group id for an item
     * that came without its video.
     */
    public String getVideoQueryKey() {
        if (video != null && !TextUtils.isEmpty(video.getVideoId())) {
            return video.getVideoId();
        }
        return groupId > 0 ? String.valueOf(groupId) : null;
    }

    /**
     * Takes the stream of play info fetched again (its url, size and duration) for the video,
     * keeping the cover; info without a stream changes nothing.
     */
    public void setVideoDetail(DetailInfo info) {
        VideoInfo play = info == null ? null : info.getPlayInfo();
        if (play == null) {
            return;
        }
        try {
            JSONObject json = play.toJson();
            json.put("cover_url", video == null ? null : video.getCoverUrl());
            video = VideoInfo.parse(json);
        } catch (JSONException e) {
            // toJson and put only throw for non-finite numbers; a parsed duration is finite
        }
    }

    /**
     * Seconds; 0 without a video.
     */
    public double getVideoDuration() {
        return video != null ? video.getDuration() : 0;
    }

    /**
     * Bytes; 0 without a video.
     */
    public long getVideoSize() {
        return video != null ? video.getSize() : 0;
    }

    /**
     * The video as the engine's play info; null without a video URL or without a duration (such a
     * video is played from {@link #getVideoUrlModel()}).
     */
    public VideoRefInfo getVideoRefInfo() {
        if (video == null || TextUtils.isEmpty(video.getUrl()) || video.getDuration() <= 0) {
            return null;
        }
        return new VideoRefInfo(video);
    }

    /**
     * The video's plain URLs, for a video without a known duration; null otherwise.
     */
    public VideoInfo getVideoUrlModel() {
        if (video == null || TextUtils.isEmpty(video.getUrl()) || video.getDuration() > 0) {
            return null;
        }
        return video;
    }

    public String getVideoId() {
        return video != null ? video.getVideoId() : null;
    }

    public ImageInfo getCoverImage() {
        return coverImage;
    }

    public List<ImageInfo> getCoverList() {
        return coverList;
    }

    public List<ImageInfo> getImageList() {
        return imageList;
    }

    public AuthorInfo getAuthor() {
        return author;
    }

    /**
     * The reasons the user may give for not wanting the item; empty, never null.
     */
    public List<FeedLabel> getDislikeLabels() {
        return dislikeLabels;
    }

    public boolean isMix() {
        return mixInfo != null && mixInfo.getId() > 0;
    }

    public MixInfo getMixInfo() {
        return mixInfo;
    }

    public GuideData getGuideData() {
        return guideData;
    }

    public void setGuideData(GuideData guideData) {
        this.guideData = guideData;
    }

    /**
     * The live room data of a live item, as the live view takes it.
     */
    public JSONObject getLiveData() {
        return liveData;
    }

    public String getLiveSource() {
        return liveSource;
    }

    public FeedItem getHalfInterstitial() {
        return halfInterstitial;
    }

    public FeedItem getFullInterstitial() {
        return fullInterstitial;
    }

    public FeedItem getSmallInterstitial() {
        return smallInterstitial;
    }

    public void clearInterstitials() {
        halfInterstitial = null;
        fullInterstitial = null;
        smallInterstitial = null;
    }

    /**
     * True for an item handed in by the host rather than loaded by the feed.
     */
    public boolean isOutside() {
        return outside;
    }

    public void setOutside(boolean outside) {
        this.outside = outside;
    }

    /**
     * True for an item the client put into the list (e.g. a pushed item) rather than one the feed
     * paged in; such items do not count for paging.
     */
    public boolean isInserted() {
        return inserted;
    }

    public void setInserted(boolean inserted) {
        this.inserted = inserted;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public boolean isFromPreload() {
        return fromPreload;
    }

    public void setFromPreload(boolean fromPreload) {
        this.fromPreload = fromPreload;
    }

    /**
     * True for an item decoded from data the host got through the content API.
     */
    public boolean isFromApi() {
        return fromApi;
    }

    public void setFromApi(boolean fromApi) {
        this.fromApi = fromApi;
    }

    /** The log params a content-API item carries (a JSON object as text); null for others. */
    public String getApiParams() {
        return apiParams;
    }

    /** The extra log data a content-API item carries; null for others. */
    public String getApiExtra() {
        return apiExtra;
    }

    /** True while the item is shown on its detail page, where actions on it are counted. */
    public boolean isInDetail() {
        return inDetail;
    }

    public void setInDetail(boolean inDetail) {
        this.inDetail = inDetail;
    }

    public void setDisliked(boolean disliked) {
        this.disliked = disliked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    /**
     * When the item was first shown on screen (ms since the epoch); 0 until then.
     */
    public long getShowTime() {
        return showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    /**
     * True when the item must not be shown: the user disliked it, or blocked it or its author.
     */
    public boolean isFiltered() {
        return disliked || blocked || (author != null && author.isBlocked());
    }

    /** True when the item carries a group id of its own. */
    public boolean isGroupValid() {
        return groupId > 0;
    }

    /**
     * True for a real item that may be shown.
     */
    public boolean isValid() {
        return groupId > 0 && !isFiltered();
    }

    /**
     * Tells this item apart from every other one in a feed, including repeated showings of the
     * same group.
     */
    public String getUniqueKey() {
        return contentType + "_" + groupId + "_" + itemId + "_" + behotTime + "_" + reqId;
    }

    /**
     * The item in the format {@link FeedParser} reads.
     */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("group_id", groupId);
            json.put("item_id", itemId);
            json.put("group_source", groupSource);
            json.put("title", title);
            json.put("content_type", contentType);
            json.put("category", category);
            json.put("category_server", categoryServer);
            json.put("source", source);
            json.put("behot_time", behotTime);
            json.put("publish_time", publishTime);
            json.put("cursor_time", cursorTime);
            json.put("share_url", shareUrl);
            json.put("comment_url", commentUrl);
            json.put("comment_count", commentCount);
            json.put("like_count", likeCount);
            json.put("watch_count", watchCount);
            json.put("is_stick", stick);
            json.put("is_stick_protect", stickProtect);
            json.put("is_top", top);
            json.put("is_root_group", rootGroup);
            json.put("image_mode", imageMode);
            json.put("author_flag", authorFlag);
            json.put("extra", extra);
            json.put("req_id", reqId);
            json.put("api_params", apiParams);
            json.put("api_extra", apiExtra);
            json.put("is_liked", liked);
            json.put("is_favored", favored);
            if (video != null) {
                json.put("video", video.toJson());
            }
            if (coverImage != null) {
                json.put("cover_image", coverImage.toJson());
            }
            json.put("cover_list", toJsonArray(coverList));
            json.put("image_list", toJsonArray(imageList));
            if (author != null) {
                json.put("user_info", author.toJson());
            }
            json.put("filter_words", FeedLabel.toJsonArray(dislikeLabels));
            if (mixInfo != null) {
                json.put("mix_info", mixInfo.toJson());
            }
            if (guideData != null) {
                json.put("guide_data", guideData.toJson());
            }
            json.put("live_data", liveData);
            json.put("live_source", liveSource);
            if (halfInterstitial != null) {
                json.put("half_interstitial", halfInterstitial.toJson());
            }
            if (fullInterstitial != null) {
                json.put("full_interstitial", fullInterstitial.toJson());
            }
            if (smallInterstitial != null) {
                json.put("small_interstitial", smallInterstitial.toJson());
            }
            return json;
        } catch (JSONException e) {
            // Only non-finite numbers make JSONObject.put throw; the durations parsed are finite.
            throw new IllegalStateException(e);
        }
    }

    private static JSONArray toJsonArray(List<ImageInfo> images) throws JSONException {
        JSONArray array = new JSONArray();
        for (ImageInfo image : images) {
            array.put(image.toJson());
        }
        return array;
    }

    @Override
    public String toString() {
        return "FeedItem{" + contentType + " " + groupId + " '" + title + "'}";
    }
}
