/*
 * Response model that adds a raw string content field to the token-typed base response.
 */
package com.bytedance.sdk.dp.proguard.api;

import com.bytedance.sdk.dp.proguard.token.TokenInfo;

/**
 * API 响应数据模型
 */
public class Response extends BaseResponse<TokenInfo> {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
