/*
 * Collects event records in memory and hands them in batches to an EventStore under this buffer's
 * source name. Records come in through record or add. flush empties the buffer into the store when
 * forced, when at least five records are waiting, or when more than two minutes have passed since
 * the last flush. Once register is called, timer ticks from the shared AsyncEventManager drive the
 * periodic flushes. While paused, both record and timer flushes are skipped.
 */
package com.bytedance.sdk.dp.proguard.stats;

import android.content.Context;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.event.EventRecord;
import com.bytedance.sdk.dp.proguard.util.EventUtils;
import com.bytedance.sdk.dp.proguard.scheduling.AsyncEventManager;
import com.bytedance.sdk.dp.proguard.scheduling.TimeListener;

import java.util.LinkedList;

import org.json.JSONObject;

public class EventBuffer implements TimeListener {
    private final LinkedList<EventRecord> buffer;
    private final int maxSize = 5;
    /**
     * When the buffer reaches this size inside add, a flush is forced before the new record is
     * appended, so the buffer does not grow past it.
     */
    private final int maxHardLimit = 200;
    private long lastFlushTime = 0;
    private final int flushIntervalMs = 120000; // 2 minutes
    private boolean paused = false;
    private EventStore store;
    private String source;

    public EventBuffer(Context context, String source) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        this.buffer = new LinkedList<>();
        this.store = EventStore.create(context);
        this.source = source;
    }

    public void register() {
        AsyncEventManager.getInstance().addListener(this);
    }

    public void record(String className, String eventType, JSONObject eventJson) {
        if (paused || eventJson == null) return;
        add(new EventRecord(source, className, eventType, eventJson.toString(), System.currentTimeMillis()));
    }

    @Override
    public void onTimeEvent(long currentTime) {
        if (!paused) {
            flush(currentTime, false);
        }
    }

    public void add(EventRecord record) {
        synchronized (buffer) {
            if (buffer.size() >= maxHardLimit) {
                flush(System.currentTimeMillis(), true);
            }
            buffer.add(record);
        }
    }

    public boolean flush(long currentTime, boolean force) {
        int sizeNow = buffer.size();
        if (sizeNow <= 0) return false;

        // Example: three records with 130000 ms since the last flush are flushed by the time rule;
        // the same three after only 60000 ms wait.
        boolean hit = force || sizeNow >= maxSize || currentTime - lastFlushTime > flushIntervalMs;
        if (!hit) return false;

        lastFlushTime = currentTime;
        LinkedList<EventRecord> toPersist;
        synchronized (buffer) {
            toPersist = new LinkedList<>(buffer);
            buffer.clear();
        }
        if (!EventUtils.isEmpty(toPersist)) {
            try {
                // Save errors are swallowed and the buffer has already been cleared, so a failed
                // batch is not retried.
                store.save(source, toPersist);
            } catch (Exception ignored) {
            }
        }
        return true;
    }

    public void clear() {
        synchronized (buffer) {
            buffer.clear();
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
