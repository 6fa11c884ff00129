package com.bytedance.sdk.dp.proguard.response;

import com.bytedance.sdk.dp.proguard.model.CommentCountInfo;
import com.bytedance.sdk.dp.proguard.result.ApiResult;

/**
 * The answer of the comment count request, carrying a {@link CommentCountInfo}.
 */
public class CommentCountResponse extends ApiResult<CommentCountInfo> {
}
