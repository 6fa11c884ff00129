/*
 * Passes each request through AdTNCSdk, which may rewrite its URL for the app id from DPTncDepend,
 * then reports the result of the call back to that SDK. The same possibly rewritten request goes
 * to reportResponse or reportError, so reports name the URL actually sent. Failures inside the TNC
 * calls are caught and ignored; only failures from chain.proceed reach the caller.
 */
package com.bytedance.sdk.dp.proguard.interceptor;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.adtnc.AdTNCSdk;
import com.bytedance.sdk.adtnc.sdk.bean.TNCRequest;
import com.bytedance.sdk.adtnc.sdk.bean.TNCResponse;
import com.bytedance.sdk.dp.proguard.tnc.DPTncDepend;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TncInterceptor implements Interceptor {

    private String appId;

    /**
     * Each call builds a new instance bound to DPTncDepend.ID.
     */
    public static TncInterceptor create() {
        return new TncInterceptor(DPTncDepend.ID);
    }

    private TncInterceptor(String appId) {
        this.appId = appId;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        chain = (Chain) ZeusTransformUtils.wrapperContextForParams(chain, Chain.class, "com.byted.dpsdksp");
        Request tncRequest = applyTncFilter(chain);
        try {
            Response resp = chain.proceed(tncRequest);
            // A status outside 200–299 is reported as an error with a bare IOException, but the
            // response is still returned to the caller.
            if (resp.isSuccessful()) {
                reportResponse(tncRequest, resp);
            } else {
                reportError(tncRequest, new IOException());
            }
            return resp;
        } catch (Throwable e) {
            // The failure is reported first and then rethrown unchanged, so callers see the
            // original exception.
            reportError(tncRequest, e);
            throw e;
        }
    }

    private Request applyTncFilter(Chain chain) {
        chain = (Chain) ZeusTransformUtils.wrapperContextForParams(chain, Chain.class, "com.byted.dpsdksp");
        try {
            Request request = chain.request();
            HttpUrl url = request.url();
            String oriUrl = url.url().toString();
            String filteredUrl = AdTNCSdk.getInstance().filterUrl(appId, oriUrl);
            // The request is rebuilt only when the filter changed the URL. If the filtered URL
            // cannot be parsed, building fails, the catch takes over and the original request is
            // used.
            if (!oriUrl.equals(filteredUrl)) {
                url = url.newBuilder(filteredUrl).build();
                request = request.newBuilder().url(url).build();
            }
            return request;
        } catch (Throwable ignore) {
        }
        return chain.request();
    }

    private void reportResponse(Request tncRequest, Response resp) {
        try {
            TNCRequest request = new TNCRequest(tncRequest.url().toString());
            TNCResponse response = new TNCResponse(resp.code(), toHeaderMap(resp.headers()));
            AdTNCSdk.getInstance().onResponse(appId, request, response);
        } catch (Throwable ignore) {
        }
    }

    private void reportError(Request tncRequest, Throwable e) {
        try {
            TNCRequest request = new TNCRequest(tncRequest.url().toString());
            AdTNCSdk.getInstance().onError(appId, request, e);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Like ResponseUtils.toHeaderMap, the last value of a repeated name wins, but missing or empty
     * headers give an empty map instead of null.
     */
    private Map<String, String> toHeaderMap(Headers headers) {
        Map<String, String> headerMap = new HashMap<>();
        if (headers != null && headers.size() > 0) {
            for (int i = 0; i < headers.size(); i++) {
                headerMap.put(headers.name(i), headers.value(i));
            }
        }
        return headerMap;
    }
}
