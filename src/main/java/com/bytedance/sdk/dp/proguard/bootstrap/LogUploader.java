package com.bytedance.sdk.dp.proguard.bootstrap;

import android.content.Context;

import com.bytedance.sdk.dp.proguard.logging.EventNameFilter;
import com.bytedance.sdk.dp.proguard.logging.LogFilter;
import com.bytedance.sdk.dp.proguard.logging.LogRegistry;
import com.bytedance.sdk.dp.proguard.logging.LogSender;
import com.bytedance.sdk.dp.proguard.scheduling.AsyncEventManager;
import com.bytedance.sdk.dp.proguard.scheduling.LogSendManager;
import com.bytedance.sdk.dp.proguard.stats.EventBuffer;
import com.bytedance.sdk.dp.proguard.stats.EventStore;
import com.bytedance.sdk.dp.proguard.upload.HttpLogSender;
import com.bytedance.sdk.dp.proguard.upload.LogBatchUploader;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.LG;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's event upload. Events of the host ({@link #upload}, type {@value #TYPE_HOST}) and of the
 * SDK itself ({@link #record}, type {@value #TYPE_SDK}) pass the type's {@link LogFilter} and are
 * recorded on the {@link AsyncEventManager} thread into an {@link EventBuffer} per type; the
 * buffers save them to the {@link EventStore} in batches (at 5 events, or on the first 30-second
 * tick after 2 minutes), and a {@link LogBatchUploader} on the {@link LogSendManager} tick (every 5
 * seconds) sends what the store holds through the type's {@link LogSender}. It starts on first use
 * once the SDK has its context; events before that are dropped.
 */
public class LogUploader {

    public static final String TYPE_SDK = "sdk";
    public static final String TYPE_HOST = "host";

    private static final String TAG = "LogUploader";
    private static final LogUploader INSTANCE = new LogUploader();

    private EventBuffer sdkBuffer;
    private EventBuffer hostBuffer;

    public static LogUploader getInstance() {
        return INSTANCE;
    }

    private LogUploader() {
    }

    /**
     * A host event: its name, the id the host gives it (sent as {@code event_id}) and its params.
     */
    public void upload(String event, String eventId, JSONObject json) {
        if (json == null || !start() || !allowed(TYPE_HOST, event)) {
            return;
        }
        JSONObject params = copy(json);
        try {
            params.put("event_id", eventId);
        } catch (JSONException e) {
            LG.e(TAG, "event_id of " + event + " not set", e);
        }
        post(hostBuffer, TYPE_HOST, event, params);
    }

    /**
     * An event of the SDK: its category, its name and its params.
     */
    public void record(String category, String event, JSONObject params) {
        if (!start() || !allowed(TYPE_SDK, event)) {
            return;
        }
        post(sdkBuffer, category, event, params == null ? new JSONObject() : copy(params));
    }

    private boolean allowed(String type, String event) {
        if (LogRegistry.isAllowed(type, event)) {
            return true;
        }
        LG.e(TAG, type + " event refused, bad name: " + event);
        return false;
    }

    private static JSONObject copy(JSONObject json) {
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private void post(final EventBuffer buffer, final String category, final String event, final JSONObject params) {
        AsyncEventManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                buffer.record(category, event, params);
            }
        });
    }

    private synchronized boolean start() {
        if (sdkBuffer != null) {
            return true;
        }
        Context context = InnerManager.getContext();
        if (context == null) {
            LG.e(TAG, "SDK not initialised, event dropped");
            return false;
        }
        LogFilter filter = new EventNameFilter();
        LogSender sender = new HttpLogSender();
        for (String type : new String[]{TYPE_SDK, TYPE_HOST}) {
            LogRegistry.registerFilter(type, filter);
            LogRegistry.registerSender(type, sender);
        }
        hostBuffer = new EventBuffer(context, TYPE_HOST);
        hostBuffer.register();
        EventBuffer buffer = new EventBuffer(context, TYPE_SDK);
        buffer.register();
        LogSendManager.getInstance().addListener(new LogBatchUploader(EventStore.create(context), TYPE_SDK, TYPE_HOST));
        sdkBuffer = buffer;
        return true;
    }
}
