package com.bytedance.sdk.dp.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.IDataObserver;
import com.bytedance.sdk.dp.core.DevInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the SDK and the host when init is over.
 * <p>
 * The SDK's own listeners ({@link #addListener}) wait for the end of the local part of init: the
 * device id from AppLog. It succeeds when AppLog makes the id known, and fails when there is none
 * {@link #DID_WAIT_MS} after the start of init (AppLog not started by the SDK or the host).
 * Listeners run on the main thread; those added after the end hear the same result at once.
 * <p>
 * The host's init listener (DPSdkConfig's, kept in {@link DevInfo#sInitListener}) hears the end of
 * the whole init, the first token result, through {@link #notifyInitEnd}; once per init.
 */
public class SdkInitNotifier {

    private static final String TAG = "SdkInitNotifier";
    static final long DID_WAIT_MS = 10 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<InitFinishedListener> listeners = new ArrayList<>();
    private long initStartTime = SystemClock.elapsedRealtime();
    private Boolean result;
    private boolean waiting;
    private boolean observerAdded;
    private boolean hostNotified;

    private final Runnable didLoaded = new Runnable() {
        @Override
        public void run() {
            finish(true);
        }
    };

    private final Runnable didTimeout = new Runnable() {
        @Override
        public void run() {
            LG.e(TAG, "no device id " + DID_WAIT_MS + " ms after init start");
            finish(false);
        }
    };

    private static final class Holder {
        private static final SdkInitNotifier INSTANCE = new SdkInitNotifier();
    }

    public static SdkInitNotifier getInstance() {
        return Holder.INSTANCE;
    }

    /** Starts a new init: forgets the last result, so listeners wait for this init's end. */
    public synchronized void markInitStart() {
        handler.removeCallbacks(didLoaded);
        handler.removeCallbacks(didTimeout);
        initStartTime = SystemClock.elapsedRealtime();
        result = null;
        waiting = false;
        hostNotified = false;
        if (!listeners.isEmpty()) {
            startWaiting();
        }
    }

    public void addListener(final InitFinishedListener listener) {
        if (listener == null) {
            return;
        }
        final boolean success;
        synchronized (this) {
            if (result == null) {
                listeners.add(listener);
                if (!waiting) {
                    startWaiting();
                }
                return;
            }
            success = result;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitFinished(success);
            }
        });
    }

    private void startWaiting() {
        waiting = true;
        long left = DID_WAIT_MS - (SystemClock.elapsedRealtime() - initStartTime);
        handler.postDelayed(didTimeout, Math.max(0L, left));
        if (!observerAdded) {
            observerAdded = true;
            // Told at once when the id is already known.
            AppLog.addDataObserver(new IDataObserver() {
                @Override
                public void onIdLoaded(String did, String iid, String ssid) {
                    handler.post(didLoaded);
                }
            });
        } else if (!TextUtils.isEmpty(AppLog.getDid())) {
            handler.post(didLoaded);
        }
    }

    private void finish(boolean success) {
        List<InitFinishedListener> toNotify;
        synchronized (this) {
            if (result != null || !waiting) {
                return;
            }
            handler.removeCallbacks(didTimeout);
            result = success;
            waiting = false;
            toNotify = new ArrayList<>(listeners);
            listeners.clear();
        }
        LG.d(TAG, "init finished, success = " + success + ", cost = "
                + (SystemClock.elapsedRealtime() - initStartTime) + " ms");
        for (InitFinishedListener listener : toNotify) {
            listener.onInitFinished(success);
        }
    }

    /**
     * Tells the host's init listener that init is over, with its outcome. Only the first call after
     * the start of an init reaches the listener.
     */
    public void notifyInitEnd(boolean success) {
        synchronized (this) {
            if (hostNotified) {
                return;
            }
            hostNotified = true;
        }
        LG.d(TAG, "init end reported to host, success = " + success);
        if (DevInfo.sInitListener != null) {
            DevInfo.sInitListener.onInitComplete(success);
        }
    }

    /** Told when the local part of init is over. */
    public interface InitFinishedListener {
        void onInitFinished(boolean success);
    }
}
