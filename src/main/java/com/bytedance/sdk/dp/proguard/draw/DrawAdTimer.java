package com.bytedance.sdk.dp.proguard.draw;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * The countdown of a draw-feed ad's end overlay, on the main thread: started with the overlay mode
 * and its time (s), it can be paused (keeping what is left) and resumed, stopped or released; at
 * its end it tells the listener to move on (mode 1) or to replay (mode 2). A time of 0 or less
 * counts nothing.
 */
public class DrawAdTimer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable endTask = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };
    private OverlayListener listener;
    private int mode;
    private long remainingMs;
    private long startedAt;
    private boolean counting;
    private boolean running;

    public void start(OverlayListener listener, int mode, int durationSeconds) {
        stop();
        if (durationSeconds <= 0) {
            return;
        }
        this.listener = listener;
        this.mode = mode;
        this.remainingMs = durationSeconds * 1000L;
        this.counting = true;
        run();
    }

    private void run() {
        running = true;
        startedAt = SystemClock.uptimeMillis();
        handler.postDelayed(endTask, remainingMs);
    }

    /**
     * Holds the countdown where it is.
     */
    public void pause() {
        if (counting && running) {
            handler.removeCallbacks(endTask);
            remainingMs = Math.max(0, remainingMs - (SystemClock.uptimeMillis() - startedAt));
            running = false;
        }
    }

    /**
     * Goes on with what was left at the pause.
     */
    public void resume() {
        if (counting && !running) {
            run();
        }
    }

    /**
     * Cancels the countdown; the listener hears nothing.
     */
    public void stop() {
        handler.removeCallbacks(endTask);
        counting = false;
        running = false;
    }

    /**
     * Stops and lets go of the listener.
     */
    public void release() {
        stop();
        listener = null;
    }

    /**
     * True from start until the countdown ends or is stopped, paused or not.
     */
    public boolean isCounting() {
        return counting;
    }

    private void finish() {
        counting = false;
        running = false;
        if (listener == null) {
            return;
        }
        if (mode == 1) {
            listener.onAutoNext();
        } else if (mode == 2) {
            listener.onAutoReplay();
        }
    }

    /**
     * Told when the countdown ends.
     */
    public interface OverlayListener {

        void onAutoReplay();

        void onAutoNext();
    }
}
