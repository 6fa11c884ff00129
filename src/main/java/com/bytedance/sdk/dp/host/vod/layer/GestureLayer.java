/*
 * Turns touches on the video into player actions. All touches go through one GestureDetector. A
 * single tap sends state event 13, a double tap toggles play and pause, and a mostly horizontal
 * drag picks a target position. The seek happens only when the finger lifts, in onTouchEvent,
 * which also ends the drag.
 */
package com.bytedance.sdk.dp.host.vod.layer;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.bytedance.sdk.dp.proguard.player.PlayerEvent;
import com.bytedance.sdk.dp.proguard.player.StateEvent;

/**
 * The touch layer over a video: a tap shows or hides the control bar (state event 13 to the
 * layers), a double tap pauses or plays on, and a horizontal drag seeks, its length across the
 * whole width standing for the whole video.
 */
public class GestureLayer extends BaseLayer {

    private final GestureDetector detector;
    /**
     * True from the moment a drag is judged horizontal until ACTION_UP or ACTION_CANCEL.
     */
    private boolean seeking;
    /**
     * The position when the drag was recognized; every target is measured from here.
     */
    private long seekStart;
    private long seekTarget;

    public GestureLayer(Context context) {
        super(context);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down makes the detector's result true for ACTION_DOWN, so the
                // view keeps getting the rest of the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // onSingleTapConfirmed fires only once a second tap has failed to arrive, so a
                // double tap does not also toggle the control bar.
                if (controller != null) {
                    controller.sendEvent(StateEvent.obtain(13));
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (vodContext != null) {
                    if (vodContext.isPlaying()) {
                        vodContext.pause();
                    } else {
                        vodContext.start();
                    }
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Without a width or a known duration, no position can be computed, so the drag is
                // left alone.
                if (vodContext == null || e1 == null || getWidth() <= 0 || vodContext.getDuration() <= 0) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                // A drag counts as a seek only when its horizontal travel is more than twice its
                // vertical travel. dx is measured from the first down point, not from where
                // seeking began.
                if (!seeking && Math.abs(dx) > 2 * Math.abs(e2.getY() - e1.getY())) {
                    seeking = true;
                    seekStart = vodContext.getCurrentPosition();
                }
                if (seeking) {
                    long duration = vodContext.getDuration();
                    // Example: width 1000, duration 60000 ms, start 10000 ms, dx 250 gives 10000 +
                    // 15000 = 25000. With dx -500 the result is -20000, which is clamped to 0.
                    seekTarget = Math.max(0, Math.min(duration, seekStart + (long) (dx / getWidth() * duration)));
                }
                return seeking;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = detector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Cancel ends the drag without seeking; only a real lift applies seekTarget.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && seeking) {
            seeking = false;
            if (action == MotionEvent.ACTION_UP && vodContext != null) {
                vodContext.seekTo(seekTarget);
            }
        }
        return handled;
    }

    @Override
    public void onEvent(PlayerEvent event) {
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onError(int what, String msg, Throwable error) {
    }

    @Override
    public void onCompletion() {
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
    }

    @Override
    public void onBufferUpdate(int bufferPercentage, int totalPercentage) {
    }

    @Override
    public void onProgress(long progress) {
    }

    @Override
    public View getView() {
        return this;
    }
}
