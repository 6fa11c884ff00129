package com.bytedance.sdk.dp.proguard.event;

import com.bytedance.sdk.dp.proguard.bus.Event;
import com.bytedance.sdk.dp.proguard.model.AuthorInfo;

/**
 * Result of a follow or unfollow request for one user: whether it succeeded, which way it went,
 * and the author as the server returned it (null when unknown). Every screen that shows that
 * user's follow state listens for it.
 */
public class CommentEvent extends Event {

    private boolean success;
    private boolean unfollow;
    private boolean ignore;
    private String userId;
    private AuthorInfo author;

    public CommentEvent setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public CommentEvent setUnfollow(boolean unfollow) {
        this.unfollow = unfollow;
        return this;
    }

    public boolean isUnfollow() {
        return unfollow;
    }

    /**
     * True when listeners should leave their follow flag as it is.
     */
    public boolean isIgnore() {
        return ignore;
    }

    public CommentEvent setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public CommentEvent setAuthor(AuthorInfo author) {
        this.author = author;
        return this;
    }

    public AuthorInfo getAuthor() {
        return author;
    }

    /**
     * True when lists should drop the user's items: the author came back blocked or gone.
     */
    public boolean shouldRemove() {
        return author != null && (author.isBlocked() || author.isCancelled());
    }
}
