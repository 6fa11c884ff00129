package com.bytedance.sdk.dp.proguard.upload;

import android.text.TextUtils;
import android.util.Base64;

import com.bytedance.sdk.dp.core.DevInfo;
import com.bytedance.sdk.dp.proguard.event.EventRecord;
import com.bytedance.sdk.dp.proguard.logging.LogRegistry;
import com.bytedance.sdk.dp.proguard.logging.LogResult;
import com.bytedance.sdk.dp.proguard.logging.LogSender;
import com.bytedance.sdk.dp.proguard.scheduling.TimeListener;
import com.bytedance.sdk.dp.proguard.stats.EventStore;
import com.bytedance.sdk.dp.proguard.token.TokenManager;
import com.bytedance.sdk.dp.utils.CryptoUtils;
import com.bytedance.sdk.dp.utils.LG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * On each tick, sends the oldest stored events of each log type as one batch (at most
 * {@link #BATCH_SIZE}): {@code {log_type, events[{category, event, params, time}], header}}, the
 * header added by the upload processors, encrypted under the partner's secure key and handed to
 * the type's {@link LogSender}. Sent events leave the store only when the server took them (code
 * 0); otherwise they stay for the next tick. Nothing is sent before the SDK holds a token.
 */
public class LogBatchUploader implements TimeListener {

    public static final int BATCH_SIZE = 50;

    private static final String TAG = "LogBatchUploader";

    private final EventStore store;
    private final String[] types;
    private final List<UploadProcessor> processors =
            Collections.<UploadProcessor>singletonList(new HeaderProcessor());

    public LogBatchUploader(EventStore store, String... types) {
        this.store = store;
        this.types = types;
    }

    @Override
    public void onTimeEvent(long timeMillis) {
        if (TextUtils.isEmpty(TokenManager.getInstance().getToken()) || TextUtils.isEmpty(DevInfo.sSecureKey)) {
            return;
        }
        for (String type : types) {
            try {
                if (!uploadBatch(type)) {
                    continue;
                }
            } catch (Throwable e) {
                LG.e(TAG, type + " batch not sent", e);
                continue;
            }
        }
    }

    /** False when a batch was there and the server did not take it. */
    private boolean uploadBatch(String type) throws Exception {
        List<EventRecord> records = store.load(type, BATCH_SIZE);
        if (records.isEmpty()) {
            return true;
        }
        JSONArray events = new JSONArray();
        for (EventRecord record : records) {
            JSONObject event = new JSONObject();
            event.put("category", record.className);
            event.put("event", record.eventType);
            event.put("params", new JSONObject(record.json));
            event.put("time", record.time);
            events.put(event);
        }
        JSONObject batch = new JSONObject();
        batch.put("log_type", type);
        batch.put("events", events);
        for (UploadProcessor processor : processors) {
            batch = processor.transform(batch);
        }
        byte[] data = CryptoUtils.encrypt(batch.toString(), CryptoUtils.keyBytes(DevInfo.sSecureKey));
        UploadFilter.instance.logUpload(type, Base64.encodeToString(data, Base64.NO_WRAP), batch,
                new ArrayList<>(processors));
        LogSender sender = LogRegistry.getSender(type);
        LogResult result = sender == null ? null : sender.sendLog(type, data);
        if (result == null || result.code != 0) {
            LG.e(TAG, type + ": " + records.size() + " events kept for the next try, code = "
                    + (result == null ? "no sender" : String.valueOf(result.code)));
            return false;
        }
        store.remove(type, records.size());
        LG.d(TAG, type + ": " + records.size() + " events sent");
        return true;
    }
}
