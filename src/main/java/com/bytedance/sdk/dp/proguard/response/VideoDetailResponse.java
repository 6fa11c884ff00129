package com.bytedance.sdk.dp.proguard.response;

import com.bytedance.sdk.dp.proguard.model.DetailInfo;
import com.bytedance.sdk.dp.proguard.result.ApiResult;

/**
 * The answer of the news video detail request, carrying the video's {@link DetailInfo}.
 */
public class VideoDetailResponse extends ApiResult<DetailInfo> {
}
