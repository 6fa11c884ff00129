package com.bytedance.sdk.dp.proguard.model;

import com.bytedance.sdk.dp.proguard.result.ApiResult;

/**
 * The answer of a like or unlike request: its code and message.
 */
public class ReportResponse extends ApiResult<Object> {
}
