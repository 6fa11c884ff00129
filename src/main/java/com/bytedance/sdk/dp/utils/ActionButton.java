package com.bytedance.sdk.dp.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A main-thread timer: {@link #postDelayed} runs a callback after a delay, once or repeatedly
 * with that delay as the period, and returns a {@link Task} that {@link #cancel} stops.
 */
public class ActionButton {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private static final class Holder {
        private static final ActionButton INSTANCE = new ActionButton();
    }

    public static ActionButton getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Runs the callback after delayMillis; when repeat is true it runs again every delayMillis
     * until cancelled.
     */
    public Task postDelayed(long delayMillis, boolean repeat, Callback callback) {
        Task task = new Task(delayMillis, repeat, callback);
        handler.postDelayed(task, delayMillis);
        return task;
    }

    public void cancel(Task task) {
        if (task == null) {
            return;
        }
        task.cancelled = true;
        handler.removeCallbacks(task);
    }

    /** What a timer runs. */
    public interface Callback {
        void run();
    }

    /** A scheduled run of a callback. */
    public final class Task implements Runnable {
        private final long delayMillis;
        private final boolean repeat;
        private final Callback callback;
        private volatile boolean cancelled;

        private Task(long delayMillis, boolean repeat, Callback callback) {
            this.delayMillis = delayMillis;
            this.repeat = repeat;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            if (repeat) {
                handler.postDelayed(this, delayMillis);
            }
            callback.run();
        }
    }
}
