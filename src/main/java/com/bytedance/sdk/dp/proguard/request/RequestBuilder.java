/*
 * Plain holder that pairs a BaseRequest with a payload and adds optional type, key and headers. of
 * creates it, and each setter fills one public field and returns the same builder for chaining.
 */
package com.bytedance.sdk.dp.proguard.request;

import com.bytedance.pangle.transform.ZeusTransformUtils;

import java.util.Map;

public class RequestBuilder<T> {

    public T payload;
    public int type;
    public String key;
    public Map<String, String> headers;
    public BaseRequest request;

    public static <T> RequestBuilder<T> of(BaseRequest request, T payload) {
        return new RequestBuilder<>(request, payload);
    }

    private RequestBuilder(BaseRequest request, T payload) {
        this.request = request;
        this.payload = payload;
    }

    /**
     * These setters return the raw RequestBuilder type, so code that chains them loses the payload
     * type T unless it casts.
     */
    public RequestBuilder setType(int type) {
        this.type = type;
        return this;
    }

    public RequestBuilder setKey(String key) {
        this.key = key;
        return this;
    }

    public RequestBuilder setHeaders(Map<String, String> headers) {
        this.headers = (Map<String, String>) ZeusTransformUtils.wrapperContextForParams(headers, Map.class, "com.byted.dpsdksp");
        return this;
    }
}
