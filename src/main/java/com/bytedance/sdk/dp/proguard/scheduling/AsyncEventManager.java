/*
 * Runs one background dispatcher thread for the process, used both for one-off posted tasks and
 * for a periodic tick sent to registered listeners. The singleton is created lazily through a
 * holder class, and its constructor starts the HandlerDispatcher, which queues posts made before
 * its looper is ready. Once a listener is added, tickTask calls every listener with the current
 * wall-clock time and reposts itself every interval while running is true.
 */
package com.bytedance.sdk.dp.proguard.scheduling;

import com.bytedance.pangle.transform.ZeusTransformUtils;

import java.util.concurrent.CopyOnWriteArraySet;

public class AsyncEventManager {

    /**
     * Tick period in milliseconds: 30 * 1000 gives 30 seconds between listener rounds.
     */
    private static long interval = 30 * 1000L;
    private volatile boolean running = true;

    CopyOnWriteArraySet<TimeListener> listeners = new CopyOnWriteArraySet<>();
    private HandlerDispatcher thread = new HandlerDispatcher("AsyncEventManager-Thread");

    private AsyncEventManager() {
        thread.start();
    }

    public static AsyncEventManager getInstance() {
        return Holder.instance;
    }

    public void post(Runnable runnable) {
        Runnable wrappedRunnable = (Runnable) ZeusTransformUtils.wrapperContextForParams(runnable, Runnable.class, "com.byted.dpsdksp");
        // If the wrapper yields null the task is dropped without being posted.
        if (wrappedRunnable == null) {
            return;
        }
        thread.post(wrappedRunnable);
    }

    public void postDelayed(Runnable runnable, long delay) {
        Runnable wrappedRunnable = (Runnable) ZeusTransformUtils.wrapperContextForParams(runnable, Runnable.class, "com.byted.dpsdksp");
        if (wrappedRunnable == null) {
            return;
        }
        thread.postDelayed(wrappedRunnable, delay);
    }

    public void addListener(TimeListener listener) {
        TimeListener wrappedListener = (TimeListener) ZeusTransformUtils.wrapperContextForParams(listener, com.bytedance.sdk.dp.proguard.scheduling.TimeListener.class, "com.byted.dpsdksp");
        if (wrappedListener != null) {
            try {
                listeners.add(wrappedListener);
                // Removing before reposting keeps a single pending tick, so adding a second
                // listener restarts the 30 second countdown instead of doubling the tick rate.
                if (running) {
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
                // Iterating a CopyOnWriteArraySet walks a snapshot, so a listener added during a
                // tick is first called on the next one.
                for (Object obj : listeners) {
                    TimeListener listener = (TimeListener) ZeusTransformUtils.preCheckCast(obj, com.bytedance.sdk.dp.proguard.scheduling.TimeListener.class, "com.byted.dpsdksp");
                    listener.onTimeEvent(System.currentTimeMillis());
                }
                // Reached only when no listener threw; an OutOfMemoryError skips this repost and
                // ticking stops until addListener schedules it again.
                if (running) {
                    thread.postDelayed(this, interval);
                }
            } catch (OutOfMemoryError e) {

            }
        }
    };

    private static final class Holder {
        /**
         * The JVM initializes this holder on the first getInstance call, creating exactly one
         * instance on first use without explicit locking.
         */
        static final AsyncEventManager instance = new AsyncEventManager();
    }
}
