/*
 * Sends the video engine's JSON GET requests through one shared OkHttp client and hands the result
 * back through the engine's completion listener. Each request copies the usable headers and is
 * queued asynchronously. The response callback then sends the listener either a parsed JSON object
 * or an error, never both.
 */
package com.bytedance.sdk.dp.proguard.player;

import com.bytedance.sdk.dp.utils.LG;
import com.ss.ttvideoengine.net.TTVNetClient;
import com.ss.ttvideoengine.utils.Error;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * The HTTP client the SDK gives the video engine for its JSON requests: a GET with the engine's
 * headers, answered on OkHttp's thread with the parsed JSON object, or with an error carrying the
 * HTTP status (or -1 for a failed or unreadable request).
 */
public class DefaultNetworkClient extends TTVNetClient {

    /**
     * Static, so every instance shares one client and its connection pool; both connect and read
     * give up after 10 seconds.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    @Override
    public void startTask(final String url, Map<String, String> headers, final CompletionListener listener) {
        Request.Builder builder = new Request.Builder().url(url);
        // A null header map sends the request with no extra headers; entries with a null key or
        // value are skipped, since OkHttp's header() does not accept nulls.
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
        }
        // enqueue returns at once, so the listener is called later on OkHttp's worker thread, not
        // on the caller's thread.
        CLIENT.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LG.e("DefaultNetworkClient", "request failed: " + url, e);
                listener.onCompletion(null, new Error(Error.DOMAIN_DATA_LOADER, -1, String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody body = response.body();
                    String text = body == null ? null : body.string();
                    // A non-2xx status is reported with that status as the error code, e.g. a 404
                    // gives code 404 and message "http 404".
                    if (!response.isSuccessful() || text == null) {
                        listener.onCompletion(null, new Error(Error.DOMAIN_DATA_LOADER, response.code(),
                                "http " + response.code()));
                        return;
                    }
                    // A body that is not a JSON object, such as an array or an HTML page, throws
                    // here and ends in the -1 error below.
                    listener.onCompletion(new JSONObject(text), null);
                } catch (Exception e) {
                    listener.onCompletion(null, new Error(Error.DOMAIN_DATA_LOADER, -1, String.valueOf(e.getMessage())));
                } finally {
                    // Closing in finally releases the connection on every path, including the
                    // early return after an HTTP error.
                    response.close();
                }
            }
        });
    }
}
