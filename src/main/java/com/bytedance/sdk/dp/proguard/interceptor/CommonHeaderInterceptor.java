/*
 * Rewrites the headers of each outgoing request before passing it down the OkHttp chain. The
 * User-Agent is replaced with the value from UserAgentProvider. Then every entry of the shared
 * DPCave.extraHeaders map is set on the request. One instance is created eagerly and handed out by
 * getInstance; it holds no per-request fields.
 */
package com.bytedance.sdk.dp.proguard.interceptor;

import android.text.TextUtils;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPCave;
import com.bytedance.sdk.dp.proguard.net.UserAgentProvider;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Map;

public class CommonHeaderInterceptor implements Interceptor {

    private static CommonHeaderInterceptor instance = new CommonHeaderInterceptor();

    public static CommonHeaderInterceptor getInstance() {
        return instance;
    }

    private CommonHeaderInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        chain = (Chain) ZeusTransformUtils.wrapperContextForParams(chain, Chain.class, "com.byted.dpsdksp");
        Request request = chain.request();
        // 替换 UA
        Request.Builder builder = request.newBuilder().removeHeader("User-Agent").header("User-Agent", UserAgentProvider.getUserAgent());
        // The map is read again on every request, so changes to DPCave.extraHeaders apply from the
        // next call onward.
        Map<String, String> headers = DPCave.extraHeaders;
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                entry = (Map.Entry<String, String>) ZeusTransformUtils.preCheckCast(entry, Map.Entry.class, "com.byted.dpsdksp");
                String key = (String) ZeusTransformUtils.preCheckCast(entry.getKey(), String.class, "com.byted.dpsdksp"); //allow_cast
                String value = (String) ZeusTransformUtils.preCheckCast(entry.getValue(), String.class, "com.byted.dpsdksp"); //allow_cast
                // Entries whose key or value is null or empty are skipped. header() replaces any
                // existing value of the same name, so an extra "User-Agent" entry would override
                // the provider's value.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    builder.header(key, value);
                }
            }
        }
        return chain.proceed(builder.build());
    }
}
