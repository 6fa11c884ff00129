package com.bytedance.sdk.dp.host.core.bunewsdetail;

import android.text.TextUtils;

import com.bytedance.sdk.dp.DPWidgetNewsParams;
import com.bytedance.sdk.dp.IDPNewsListener;
import com.bytedance.sdk.dp.host.vod.DPVodManager;
import com.bytedance.sdk.dp.proguard.api.CommentUrlBuilder;
import com.bytedance.sdk.dp.proguard.helper.AdUtils;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.url.UrlCodec;
import com.bytedance.sdk.dp.proguard.url.UrlProvider;
import com.bytedance.sdk.dp.utils.JSON;

import com.ss.ttvideoengine.model.VideoModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * What a news detail page is opened with, built step by step: the item (or, for pushed news, only
 * its group id until the page fetched the item), the channel it came from, the widget params,
 * whether it was opened from another item's related list (that item's group id, and the group id
 * of the page the reading started on), and the host's extra data (a JSON object as text). The
 * pages read the item's urls, title and source through it.
 */
public class DetailParams {

    public FeedItem mNewsItem;
    public long mGroupId;
    public String mCategory;
    public boolean mIsRelated;
    public long mFromGid;
    public String mExtra;
    public DPWidgetNewsParams mWidgetParams;

    /** Opened from a bare group id (a push or an id the host kept), not from an item in hand. */
    private boolean mFromGroupId;
    private String mCommentUrl;

    public static DetailParams obtain() {
        return new DetailParams();
    }

    public DetailParams setRelated(boolean related, long fromGid) {
        this.mIsRelated = related;
        this.mFromGid = fromGid;
        return this;
    }

    public DetailParams setCategory(String category) {
        this.mCategory = category;
        return this;
    }

    /** The item to show; its group id becomes the page's. */
    public DetailParams setFeed(FeedItem feed) {
        this.mNewsItem = feed;
        if (feed != null) {
            this.mGroupId = feed.getGroupId();
        }
        return this;
    }

    /**
     * The group id as text (as a push gives it); text that is not a number leaves it unset (0).
     * Given while no item is set, the page is one opened from the id alone.
     */
    public DetailParams setGroupId(String groupId) {
        try {
            this.mGroupId = TextUtils.isEmpty(groupId) ? 0 : Long.parseLong(groupId.trim());
        } catch (NumberFormatException e) {
            this.mGroupId = 0;
        }
        this.mFromGroupId = mNewsItem == null;
        return this;
    }

    /** For a page opened from a related list: the group id of the page the reading started on. */
    public DetailParams setRootGroupId(long rootGroupId) {
        this.mGroupId = rootGroupId;
        return this;
    }

    public DetailParams setExtra(String extra) {
        this.mExtra = extra;
        return this;
    }

    public DetailParams setWidgetParams(DPWidgetNewsParams params) {
        this.mWidgetParams = params;
        return this;
    }

    /** The host's scene of the widget; empty without widget params. */
    public String getScene() {
        return mWidgetParams == null || mWidgetParams.mScene == null ? "" : mWidgetParams.mScene;
    }

    /** True for a page opened from a bare group id, which the logs count as a push. */
    public boolean getLogExtra() {
        return mFromGroupId;
    }

    /** The host's extra data as a map; null when there is none or it is not a JSON object. */
    public Map<String, Object> getExtra() {
        JSONObject json = TextUtils.isEmpty(mExtra) ? null : JSON.build(mExtra);
        if (json == null || json.length() == 0) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            map.put(key, json.opt(key));
        }
        return map;
    }

    /** The group id of the item shown: the item's own, else the one the page was opened with. */
    public long getItemGroupId() {
        return mNewsItem != null ? mNewsItem.getGroupId() : mGroupId;
    }

    /** The article page of the item. */
    public String getNewsUrl() {
        return UrlProvider.newsArticleUrl(getItemGroupId());
    }

    /**
     * The SDK's comment page of the item, with the SDK's params (made once, so the page's loads
     * and errors can be told by it); null before the item is known.
     */
    public String getCommentUrl() {
        if (mCommentUrl == null && mNewsItem != null) {
            mCommentUrl = UrlCodec.process(CommentUrlBuilder.build(mCategory, mNewsItem.getGroupId()));
        }
        return mCommentUrl;
    }

    public String getTitle() {
        return mNewsItem == null || mNewsItem.getTitle() == null ? "" : mNewsItem.getTitle();
    }

    /** The source line under the title: the item's source and, when it has one, its author. */
    public String getSource() {
        if (mNewsItem == null) {
            return "";
        }
        String source = mNewsItem.getSource() == null ? "" : mNewsItem.getSource();
        String author = mNewsItem.getAuthor() == null ? null : mNewsItem.getAuthor().getName();
        if (!TextUtils.isEmpty(author) && !author.equals(source)) {
            return TextUtils.isEmpty(source) ? author : source + " · " + author;
        }
        return source;
    }

    /** What a tap on the title copies: the item's share link, else its title. */
    public String getCopyText() {
        if (mNewsItem == null) {
            return "";
        }
        return TextUtils.isEmpty(mNewsItem.getShareUrl()) ? getTitle() : mNewsItem.getShareUrl();
    }

    /** The publish time as "yyyy-MM-dd HH:mm"; empty when the item has none. */
    public String getPublishTime() {
        if (mNewsItem == null || mNewsItem.getPublishTime() <= 0) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(mNewsItem.getPublishTime() * 1000));
    }

    /** The author's name, else the source; empty without either. */
    public String getAuthorName() {
        if (mNewsItem != null && mNewsItem.getAuthor() != null && !TextUtils.isEmpty(mNewsItem.getAuthor().getName())) {
            return mNewsItem.getAuthor().getName();
        }
        return mNewsItem == null || mNewsItem.getSource() == null ? "" : mNewsItem.getSource();
    }

    /** The author's avatar; null without one. */
    public String getAvatarUrl() {
        return mNewsItem == null || mNewsItem.getAuthor() == null ? null : mNewsItem.getAuthor().getAvatarUrl();
    }

    /** The item's video as the engine's play info; null when it has no known length. */
    public VideoModel getVideoModel() {
        return mNewsItem == null ? null : DPVodManager.toVideoModel(mNewsItem);
    }

    /** The item's video stream; null without a video. */
    public String getVideoUrl() {
        return mNewsItem == null || mNewsItem.getVideo() == null ? null : mNewsItem.getVideo().getUrl();
    }

    /** True when the channel is one the settings list as ad-free. */
    public boolean isAdHidden() {
        return AdUtils.isAdDisabled(mCategory);
    }

    /** The host's news listener; null without one. */
    public IDPNewsListener getNewsListener() {
        return mWidgetParams == null ? null : mWidgetParams.mListener;
    }
}
