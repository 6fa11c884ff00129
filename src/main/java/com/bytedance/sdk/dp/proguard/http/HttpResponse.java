/*
 * Holds the status code, headers and body of one HTTP exchange. Only the body and headers have
 * getters, and the headers map goes through the same plugin wrapper used for contexts before it is
 * stored.
 */
package com.bytedance.sdk.dp.proguard.http;

import com.bytedance.pangle.transform.ZeusTransformUtils;

import java.util.Map;

public class HttpResponse {
    private int statusCode;
    private Map<String, String> headers;
    private byte[] body;

    public HttpResponse(int statusCode, Map<String, String> headers, byte[] body) {
        headers = (Map<String, String>) ZeusTransformUtils.wrapperContextForParams(headers, Map.class, "com.byted.dpsdksp");
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
    }

    public byte[] getBody() {
        return body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
