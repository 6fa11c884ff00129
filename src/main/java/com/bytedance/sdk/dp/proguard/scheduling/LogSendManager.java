/*
 * Periodic five-second tick that sends the current wall-clock time to registered listeners on its
 * own HandlerDispatcher thread. It is a lazily created singleton whose constructor starts the
 * dispatcher. The tick is first scheduled when a listener is added and then reposts itself while
 * running is true. Unlike AsyncEventManager it exposes no general posting methods.
 */
package com.bytedance.sdk.dp.proguard.scheduling;

import com.bytedance.pangle.transform.ZeusTransformUtils;

import java.util.concurrent.CopyOnWriteArraySet;

public class LogSendManager {

    /**
     * 5 * 1000 ms, so listeners are called about every 5 seconds after the last addListener.
     */
    private static long interval = 5 * 1000L;
    private volatile boolean running = true;

    CopyOnWriteArraySet<TimeListener> listeners = new CopyOnWriteArraySet<>();
    private HandlerDispatcher thread = new HandlerDispatcher("LogSendManager-Thread");

    private LogSendManager() {
        thread.start();
    }

    public static LogSendManager getInstance() {
        return Holder.instance;
    }

    public void addListener(TimeListener listener) {
        TimeListener wrappedListener = (TimeListener) ZeusTransformUtils.wrapperContextForParams(listener, com.bytedance.sdk.dp.proguard.scheduling.TimeListener.class, "com.byted.dpsdksp");
        if (wrappedListener != null) {
            try {
                listeners.add(wrappedListener);
                if (running) {
                    // Each call resets the countdown: listeners added at 0 s and 3 s give a first
                    // tick at 8 s, not 5 s.
                    thread.removeCallbacks(tickTask);
                    thread.postDelayed(tickTask, interval);
                }
            } catch (Throwable e) {
            }
        }
    }

    private final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Each listener gets its own currentTimeMillis reading, so later listeners in one
                // round may see slightly larger values.
                for (Object obj : listeners) {
                    TimeListener listener = (TimeListener) ZeusTransformUtils.preCheckCast(obj, com.bytedance.sdk.dp.proguard.scheduling.TimeListener.class, "com.byted.dpsdksp");
                    listener.onTimeEvent(System.currentTimeMillis());
                }
                // Reached only when no listener threw; an OutOfMemoryError skips the repost, and
                // other throwables leave run without it.
                if (running) {
                    thread.postDelayed(this, interval);
                }
            } catch (OutOfMemoryError e) {

            }
        }
    };

    private static final class Holder {
        static final LogSendManager instance = new LogSendManager();
    }
}
