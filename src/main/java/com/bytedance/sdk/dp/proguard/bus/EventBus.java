package com.bytedance.sdk.dp.proguard.bus;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide event bus. Listeners register and unregister at any time, also from inside
 * {@link EventListener#onEvent}; an event reaches the listeners registered when it is dispatched.
 * Delivery is on the main thread: a post made there is delivered at once, a post from another
 * thread is queued to the main looper.
 */
public final class EventBus {

    private static volatile EventBus instance;

    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private EventBus() {
    }

    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    /**
     * Adds a listener; a listener already registered is not added twice.
     */
    public void register(EventListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void unregister(EventListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Removes every listener.
     */
    public void clear() {
        listeners.clear();
    }

    public void post(final Event event) {
        if (event == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(event);
                }
            });
        }
    }

    private void dispatch(Event event) {
        // The copy-on-write list iterates over a snapshot, so listeners may unregister themselves.
        for (EventListener listener : listeners) {
            listener.onEvent(event);
        }
    }
}
