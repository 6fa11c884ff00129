package com.bytedance.sdk.dp.proguard.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a content feed as {@link com.bytedance.sdk.dp.proguard.request.FeedParser} read it:
 * the server's result code and message, the request id, whether more pages follow, and the items.
 */
public class FeedResponse {

    private int code;
    private String message;
    private String reqId;
    private boolean hasMore;
    private int total;
    private List<FeedItem> feedList = new ArrayList<>();
    private String cursor;

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * How many items all pages hold together (e.g. an author's item count).
     */
    public int getPage() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * The items in server order; empty, never null.
     */
    public List<FeedItem> getFeedList() {
        return feedList;
    }

    public void setFeedList(List<FeedItem> feedList) {
        this.feedList = feedList;
    }

    /**
     * The page as the server answered it (JSON text of the format FeedParser reads), e.g. for a
     * cache that is parsed again later.
     */
    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }
}
