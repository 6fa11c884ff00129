package com.bytedance.sdk.dp.proguard.request;

/**
 * The params of one content feed request beyond the common ones that
 * {@link com.bytedance.sdk.dp.proguard.api.CommentUrlBuilder#getCommonParams(FeedRequestBuilder)}
 * gives every request (category, paging, scene and the like, set by the feeds that ask).
 */
public class FeedRequestBuilder {
}
