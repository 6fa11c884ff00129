/*
 * Wraps an Android HandlerThread so callers can post and delay Runnables before the thread's
 * Looper exists. Until the looper is prepared, handler is null and enqueueMessage stores each
 * message with its absolute uptime in pendingQueue under lock. onLooperPrepared then creates the
 * Handler under the same lock and posts a Flusher that hands the stored messages to it; later
 * posts go straight to the Handler. removeCallbacks clears a runnable from both local queues and
 * from the Handler, comparing with the two static matchers.
 */
package com.bytedance.sdk.dp.proguard.scheduling;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.util.EventUtils;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class HandlerDispatcher {

    /**
     * Matches an entry to a runnable by equals on the message callback; a null runnable instead
     * matches null entries, entries with no message, or messages with no callback.
     */
    static final EventUtils.Matcher<DelayedMessage, Runnable> pendingMatcher = new EventUtils.Matcher<DelayedMessage, Runnable>() {
        @Override
        public boolean matches(DelayedMessage pending, Runnable runnable) {
            runnable = (Runnable) ZeusTransformUtils.wrapperContextForParams(runnable, Runnable.class, "com.byted.dpsdksp");
            return runnable == null ? (pending == null || pending.message == null || pending.message.getCallback() == null)
                    : (pending != null && pending.message != null && runnable.equals(pending.message.getCallback()));
        }
    };
    /**
     * Same rule as pendingMatcher, applied to bare Message objects.
     */
    static final EventUtils.Matcher<Message, Runnable> messageMatcher = new EventUtils.Matcher<Message, Runnable>() {
        @Override
        public boolean matches(Message message, Runnable runnable) {
            runnable = (Runnable) ZeusTransformUtils.wrapperContextForParams(runnable, Runnable.class, "com.byted.dpsdksp");
            return runnable == null ? (message == null || message.getCallback() == null) : (message != null && runnable.equals(message.getCallback()));
        }
    };
    /**
     * Written once on the looper thread and read from caller threads, hence volatile; null means
     * the looper is not prepared yet.
     */
    private volatile Handler handler;

    private final Queue<DelayedMessage> pendingQueue = new ConcurrentLinkedQueue<>();
    private final Queue<Message> messageQueue = new ConcurrentLinkedQueue<>();
    private final Object lock = new Object();
    private final HandlerThread thread;

    public HandlerDispatcher(String name) {
        thread = new LooperThread(name);
    }

    public void start() {
        thread.start();
    }

    private Message obtainMessage(Runnable runnable) {
        runnable = (Runnable) ZeusTransformUtils.wrapperContextForParams(runnable, Runnable.class, "com.byted.dpsdksp");
        // While handler is still null the message has no target; Handler.sendMessageAtTime sets
        // the target later, so messages held in pendingQueue still dispatch.
        return Message.obtain(handler, runnable);
    }

    /**
     * Causes the Runnable r to be added to the message queue.
     * The runnable will be run on the thread to which this handler is
     * attached.
     *
     * @param runnable The Runnable that will be executed.
     */
    public final boolean post(Runnable runnable) {
        runnable = (Runnable) ZeusTransformUtils.wrapperContextForParams(runnable, Runnable.class, "com.byted.dpsdksp");
        return sendMessageDelayed(obtainMessage(runnable), 0);
    }

    public final boolean postDelayed(Runnable runnable, long delay) {
        runnable = (Runnable) ZeusTransformUtils.wrapperContextForParams(runnable, Runnable.class, "com.byted.dpsdksp");
        return sendMessageDelayed(obtainMessage(runnable), delay);
    }

    /**
     * Remove any pending posts of Runnable r that are in the message queue.
     */
    public final void removeCallbacks(Runnable r) {
        r = (Runnable) ZeusTransformUtils.wrapperContextForParams(r, Runnable.class, "com.byted.dpsdksp");
        // The scans are skipped when both local queues are empty, which avoids matcher work once
        // the queues have been drained.
        if (!pendingQueue.isEmpty() || !messageQueue.isEmpty()) {
            EventUtils.removeMatching(pendingQueue, r, pendingMatcher);
            EventUtils.removeMatching(messageQueue, r, messageMatcher);
        }
        // Covers posts made after the looper started, which went straight to the Handler and never
        // entered pendingQueue.
        if (handler != null) {
            handler.removeCallbacks(r);
        }
    }

    /**
     * Enqueue a message into the message queue after all pending messages
     * before the delay time (in milliseconds).
     */
    public final boolean sendMessageDelayed(Message msg, long delayMillis) {
        // Negative delays are clamped, so postDelayed(r, -500) at uptime 1000 is scheduled for
        // uptime 1000.
        if (delayMillis < 0) {
            delayMillis = 0;
        }
        return enqueueMessage(msg, SystemClock.uptimeMillis() + delayMillis);
    }

    /**
     * Enqueue a message for the given uptime; until the handler exists
     * it is kept in the pending queue.
     */
    public final boolean enqueueMessage(Message msg, long uptimeMillis) {
        // The recheck under lock means every message added to pendingQueue is added before the
        // handler is assigned, and so before the Flusher posted right after that assignment can
        // run and drain it.
        if (handler == null) {
            synchronized (lock) {
                if (handler == null) {
                    pendingQueue.add(new DelayedMessage(msg, uptimeMillis));
                    return true;
                }
            }
        }
        return handler.sendMessageAtTime(msg, uptimeMillis);
    }

    /**
     * Stores the absolute uptime so delays count from the original post, not from flush time: a
     * 5000 ms post at uptime 1000 still fires at 6000 even if the looper starts at 2000.
     */
    static class DelayedMessage {
        Message message;
        long time;

        DelayedMessage(Message message, long time) {
            this.message = message;
            this.time = time;
        }
    }

    class LooperThread extends HandlerThread {

        LooperThread(String name) {
            super(name);
        }

        @Override
        public void onLooperPrepared() {
            super.onLooperPrepared();
            synchronized (lock) {
                // new Handler() binds to this thread's freshly prepared Looper; assigning under
                // lock lets enqueueMessage's locked recheck see either null or the finished
                // handler.
                handler = new Handler();
            }
            // Queued before looping begins, so the Flusher runs on this thread as soon as the loop
            // starts.
            handler.post(new Flusher());
            // keep the looper running even if a message throws
            for (; ; ) {
                try {
                    // The surrounding loop has no exit, so onLooperPrepared does not return while
                    // the thread runs.
                    Looper.loop();
                } catch (Throwable e) {
                }
            }
        }

    }

    class Flusher implements Runnable {
        @Override
        public void run() {
            // Messages from messageQueue go first, each placed at the front of the handler queue;
            // pending messages are then scheduled at their stored times.
            flushMessages();
            flushPending();
        }

        void flushPending() {
            while (!pendingQueue.isEmpty()) {
                // Each entry is polled as it is sent, so a later flush finds nothing left to
                // resend.
                DelayedMessage wrapper = (DelayedMessage) ZeusTransformUtils.preCheckCast(pendingQueue.poll(), com.bytedance.sdk.dp.proguard.scheduling.HandlerDispatcher.DelayedMessage.class, "com.byted.dpsdksp");
                if (handler != null) {
                    handler.sendMessageAtTime(wrapper.message, wrapper.time);
                }
            }
        }

        void flushMessages() {
            while (!messageQueue.isEmpty()) {
                if (handler != null) {
                    handler.sendMessageAtFrontOfQueue((Message) ZeusTransformUtils.preCheckCast(messageQueue.poll(), android.os.Message.class, "com.byted.dpsdksp"));
                }
            }
        }
    }
}
