/*
 * Holds an HTTP status code and a header map for the response callbacks, with defaulted header
 * lookup and a success check.
 */
package com.bytedance.sdk.adtnc.sdk.bean;

import com.bytedance.pangle.transform.ZeusTransformUtils;

import java.util.Map;

/**
 * 封装网络响应数据
 */
public final class TNCResponse {
    private Map<String, String> headers;
    private int httpCode;

    public TNCResponse(int httpCode, Map<String, String> headers) {
        // The headers argument is replaced by the wrapper's result before it is stored.
        headers = (Map<String, String>) ZeusTransformUtils.wrapperContextForParams(headers,Map.class,"com.byted.dpsdksp");
        this.httpCode = httpCode;
        this.headers = headers;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public int getHttpCode() {
        return httpCode;
    }

    /**
     * Returns def when the map is null or has no value for name.
     */
    public String header(String name, String def) {
        if (headers == null) {
            return def;
        }
        String value = (String)ZeusTransformUtils.preCheckCast(headers.get(name),String.class,"com.byted.dpsdksp");
        if (value == null) {
            value = def;
        }
        return value;
    }

    public boolean isHttpRespCodeOk() {
        // Counts 2xx and 3xx as success: 304 is ok, while 199 and 404 are not.
        return httpCode >= 200 && httpCode < 400;
    }
}
