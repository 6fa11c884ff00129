package com.bytedance.sdk.dp.proguard.net;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.dp.core.DevInfo;
import com.bytedance.sdk.dp.proguard.interceptor.CommonHeaderInterceptor;
import com.bytedance.sdk.dp.proguard.interceptor.RequestBuilder;
import com.bytedance.sdk.dp.proguard.interceptor.SaltInterceptor;
import com.bytedance.sdk.dp.proguard.interceptor.TncInterceptor;
import com.bytedance.sdk.dp.proguard.tnc.DPTncDepend;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The SDK's one HTTP client. Every request goes through the same OkHttp client, whose
 * interceptors set the common headers, let TNC rewrite the host, and encrypt Salt bodies; answers
 * are handed to the listener on the main thread.
 */
public class HttpClient {

    private static final long DEFAULT_TIMEOUT_MS = 15000;

    private static volatile HttpClient instance;

    private final OkHttpClient okHttpClient;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean tncRegistered;

    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    private HttpClient() {
        // The TNC manager the interceptor consults is registered with the client that uses it.
        tncRegistered = DPTncDepend.register();
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .writeTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .addInterceptor(CommonHeaderInterceptor.getInstance())
                .addInterceptor(TncInterceptor.create())
                .addInterceptor(SaltInterceptor.getInstance(DevInfo.sPartner))
                .build();
    }

    /**
     * Starts a form POST to the url.
     */
    public RequestBuilder url(String url) {
        if (!tncRegistered) {
            // made before init gave a context: TNC is registered with the first request after it
            tncRegistered = DPTncDepend.register();
        }
        return new RequestBuilder().setUrl(url);
    }

    /**
     * The handler on which listeners are called.
     */
    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * The OkHttp client requests are sent with.
     */
    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
