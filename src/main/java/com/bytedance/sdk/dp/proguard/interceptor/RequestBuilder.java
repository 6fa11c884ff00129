/*
 * Builds and sends a form-encoded POST over OkHttp, using the url, params, headers, tag and
 * timeouts held in the inherited request fields, which must be set before enqueue. enqueue turns
 * params into form fields, adds headers and the tag, and hands the call to OkHttp asynchronously.
 * OkHttp's callback sends a connection failure, a non-2xx status or a read error to notifyListener
 * with code -1 or the HTTP status. A 2xx body goes to deliver, which wraps it with the response
 * headers in the request package's RequestBuilder and posts onSuccess and then onFinish to the
 * main handler.
 */
package com.bytedance.sdk.dp.proguard.interceptor;

import com.bytedance.sdk.dp.proguard.api.ErrorMessages;
import com.bytedance.sdk.dp.proguard.net.BaseListener;
import com.bytedance.sdk.dp.proguard.net.HttpClient;
import com.bytedance.sdk.dp.proguard.request.BaseRequest;
import com.bytedance.sdk.dp.utils.LG;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A form POST built up from url, headers and params, sent through {@link HttpClient}. The answer,
 * or the failure, reaches the listener on the main thread, followed by onFinish.
 */
public class RequestBuilder extends BaseRequest<RequestBuilder> {

    private static final String TAG = "RequestBuilder";

    /**
     * Adds every entry of the map as a form param; a null map adds nothing.
     */
    public RequestBuilder addParams(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                addParam(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    /**
     * Sends the request. A url that does not parse, a failed connection or an HTTP status other
     * than 2xx is reported through onError with code -1 (network error) or the HTTP status.
     */
    public void enqueue(final BaseListener listener) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            notifyListener(listener, -1, ErrorMessages.getErrorMessage(-1),
                    new IllegalArgumentException("bad url: " + url));
            return;
        }
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null key or value are skipped, because FormBody.Builder.add
                // rejects nulls.
                if (entry.getKey() != null && entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        Request.Builder builder = new Request.Builder().url(httpUrl).post(form.build());
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    // header() replaces any earlier value under the same name instead of adding a
                    // second one.
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        if (tag != null) {
            builder.tag(tag);
        }
        if (listener != null) {
            listener.touch(this);
        }
        // The callback runs on an OkHttp dispatcher thread, not the main thread.
        client().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LG.d(TAG, "request failed: " + url + ", " + e);
                notifyListener(listener, -1, ErrorMessages.getErrorMessage(-1), e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        notifyListener(listener, response.code(), "HTTP " + response.code(),
                                new IOException("HTTP " + response.code()));
                        return;
                    }
                    ResponseBody body = response.body();
                    Object payload;
                    // A listener whose type is byte[] gets the raw bytes; every other listener,
                    // including a null one, gets the body as text.
                    if (listener != null && listener.getType() == byte[].class) {
                        payload = body == null ? null : body.bytes();
                    } else {
                        payload = ResponseUtils.bodyToString(body);
                    }
                    // Response headers are read while the response is still open, before the
                    // finally block closes it.
                    deliver(listener, payload, ResponseUtils.toHeaderMap(response));
                } catch (Throwable e) {
                    notifyListener(listener, -1, ErrorMessages.getErrorMessage(-1), e);
                } finally {
                    // Closing here releases the connection on every path, including the non-2xx
                    // early return and any thrown error.
                    response.close();
                }
            }
        });
    }

    private void deliver(final BaseListener listener, Object payload, Map<String, String> responseHeaders) {
        // With no listener, the body has still been read and is simply dropped.
        if (listener == null) {
            return;
        }
        final com.bytedance.sdk.dp.proguard.request.RequestBuilder<Object> netResponse =
                com.bytedance.sdk.dp.proguard.request.RequestBuilder.of(this, payload);
        netResponse.setHeaders(responseHeaders);
        // onSuccess and onFinish run in one posted task, so onFinish always follows onSuccess with
        // nothing in between.
        HttpClient.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(RequestBuilder.this, netResponse);
                listener.onFinish(RequestBuilder.this);
            }
        });
    }

    /**
     * The shared client, or a copy of it with this request's own timeouts where set.
     */
    private OkHttpClient client() {
        OkHttpClient client = HttpClient.getInstance().getOkHttpClient();
        // Zero or negative values mean unset, and with none set the shared client is returned
        // unchanged. For example, connectTimeout 5000 with the others at 0 gives a copy whose only
        // change is a 5-second connect timeout.
        if (connectTimeout <= 0 && readTimeout <= 0 && writeTimeout <= 0) {
            return client;
        }
        OkHttpClient.Builder builder = client.newBuilder();
        if (connectTimeout > 0) {
            builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        }
        if (readTimeout > 0) {
            builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        }
        if (writeTimeout > 0) {
            builder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
        }
        return builder.build();
    }
}
