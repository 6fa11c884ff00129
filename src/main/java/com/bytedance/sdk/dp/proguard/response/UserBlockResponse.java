package com.bytedance.sdk.dp.proguard.response;

import com.bytedance.sdk.dp.proguard.model.UserBlockInfo;
import com.bytedance.sdk.dp.proguard.result.ApiResult;

/**
 * The answer of the user block (or cancel block) request, carrying a {@link UserBlockInfo}.
 */
public class UserBlockResponse extends ApiResult<UserBlockInfo> {
}
