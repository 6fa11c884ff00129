package com.bytedance.sdk.dp.proguard.model;

import com.bytedance.sdk.dp.proguard.entity.FollowData;
import com.bytedance.sdk.dp.proguard.result.ApiResult;

/**
 * The answer of a follow or unfollow request: its code and message, and the author afterwards.
 */
public class CodeResponse extends ApiResult<FollowData> {
}
