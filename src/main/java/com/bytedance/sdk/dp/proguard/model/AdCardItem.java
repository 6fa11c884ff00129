package com.bytedance.sdk.dp.proguard.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A video of a list answer (a mix's episodes, a user's likes): its id, title, author, like count
 * and, for a mix episode, the mix and its place in it; in a user's likes, whether the video no
 * longer exists.
 */
public class AdCardItem {

    private long groupId;
    private String title;
    private String authorId;
    private int likeCount;
    private long mixId;
    private int mixIndex;
    private FeedItem feed;
    private boolean invalid;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public long getMixId() {
        return mixId;
    }

    public void setMixId(long mixId) {
        this.mixId = mixId;
    }

    public int getMixIndex() {
        return mixIndex;
    }

    public void setMixIndex(int mixIndex) {
        this.mixIndex = mixIndex;
    }

    /**
     * The whole item as the answer carried it, to play it.
     */
    public FeedItem getFeed() {
        return feed;
    }

    public void setFeed(FeedItem feed) {
        this.feed = feed;
    }

    /**
     * The author as the item carries it; null when unknown.
     */
    public AuthorInfo getAuthor() {
        return feed == null ? null : feed.getAuthor();
    }

    /**
     * The cover images, the first one shown.
     */
    public List<ImageInfo> getCoverImages() {
        return feed == null ? new ArrayList<ImageInfo>() : feed.getCoverList();
    }

    /**
     * True for a liked video that was deleted: only its group id is known.
     */
    public boolean isInvalid() {
        return invalid;
    }

    public void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }
}
