/*
 * Overlays a full-size MultiDiggSplashView and a wrap-content MultiDiggNumberView, and turns touch
 * events forwarded from an anchor view into a running click count. The host passes each anchor
 * event to onAnchorTouch, and routeTouchEvent feeds it to a GestureDetector. An up event then
 * starts a new count, adds to a recent one, or resets it. A long press starts a DrawHandler loop
 * that adds one every 100 ms until an up or cancel sets isUp. Each counted click re-places the
 * number view at the anchor's centre and fires a splash for clickCount.
 */
package com.bytedance.sdk.dp.host.core.view.digg;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.utils.DrawHandler;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiDiggView extends FrameLayout implements DrawHandler.DrawHandlerCallback {
    /**
     * Static, so all instances share it. Each initViews overwrites it with twice the platform's
     * scaled touch slop.
     */
    private static int touchSlop = 20;
    private DrawHandler clickHandler;
    private MultiDiggNumberView numberView;
    private MultiDiggSplashView splashView;
    private DiggDrawableProvider resourceManager;

    /**
     * Held weakly so this overlay does not keep the anchor alive.
     */
    private WeakReference<View> anchorRef;
    /**
     * Anchor centre relative to this view's visible top-left corner, refreshed by
     * updateAnchorOffset.
     */
    private int anchorX;
    private int anchorY;

    /**
     * Time of the last counted click in ms. A value of 0 means no streak, which makes the next
     * tryPlayAnim tap always count as too slow.
     */
    private long lastClickTime = 0;
    /**
     * Longest gap between taps that still extends a streak. A positive delay from
     * MultiDiggResManager or setChangeInterval replaces it.
     */
    private long clickInterval = 500;
    private long splashDuration = 550;

    private int clickCount = 0;
    private int messageWhat = 1;

    /**
     * The long-press loop in handleMsg keeps rescheduling itself only while this is false.
     */
    private boolean isUp = false;
    private boolean longPressed = false;
    private boolean hapticEnabled = false;

    /**
     * Hides the number view once scrolling moves the anchor's centre more than touchSlop, on
     * either axis, from where it was last placed.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (anchorRef != null) {
                View anchor = anchorRef.get();
                if (anchor != null) {
                    Rect anchorRect = new Rect();
                    anchor.getGlobalVisibleRect(anchorRect);
                    Rect thisRect = new Rect();
                    MultiDiggView.this.getGlobalVisibleRect(thisRect);
                    int y = anchorRect.centerY() - thisRect.top;
                    int x = anchorRect.centerX() - thisRect.left;
                    if (Math.abs(x - anchorX) > touchSlop || Math.abs(y - anchorY) > touchSlop) {
                        numberView.hide();
                    }
                }
            }
        }
    };

    public MultiDiggView(Context context, AttributeSet attrs, int defStyle) {
        super((Context)ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), (AttributeSet)ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"), defStyle);
        initViews(this.getContext());
    }

    public MultiDiggView(Context context) {
        this(context, null);
    }

    public MultiDiggView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both children share one DiggDrawableProvider. The splash view is added first, so the number
     * view is drawn over it.
     */
    private void initViews(Context context) {
        context = (Context)ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        resourceManager = new DiggDrawableProvider();
        numberView = new MultiDiggNumberView(context);
        numberView.setMultiResourceManager(resourceManager);
        splashView = new MultiDiggSplashView(context);
        splashView.setDuration(splashDuration);
        splashView.setLikeResourceManager(resourceManager);

        LayoutParams params = new LayoutParams(-1, -1);
        addView(splashView, params);
        params = new LayoutParams(-2, -2);
        addView(numberView, params);

        clickHandler = new DrawHandler(Looper.getMainLooper(), this);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;

        hapticEnabled = MultiDiggResManager.getInstance().isEmojiEnabled();
        long delayMillis = MultiDiggResManager.getInstance().getDelayMillis();

        if (delayMillis > 0) {
            clickInterval = delayMillis;
        }
    }

    public void setChangeInterval(long interval) {
        if (interval > 0) {
            clickInterval = interval;
        }
    }

    public void setDuration(long duration) {
        if (duration > 0) {
            splashDuration = duration;
            if (splashView != null) {
                splashView.setDuration(duration);
            }
        }
    }

    /**
     * A different anchor, or one whose reference was cleared, ends the current streak. Setting the
     * same anchor again keeps the count, so the long-press path continues it.
     */
    private void setAnchor(View anchor) {
        View oldAnchor = null;
        if (anchorRef != null) {
            oldAnchor = (View)ZeusTransformUtils.preCheckCast(anchorRef.get(), View.class, "com.byted.dpsdksp");
        }
        anchorRef = new WeakReference<View>(anchor);
        if (oldAnchor != anchor) {
            lastClickTime = 0;
            clickCount = 0;
        }
    }

    /**
     * Does nothing if the anchor is gone. Otherwise it moves the number view and the splash origin
     * to the anchor's centre in this view's coordinates.
     */
    private void updateAnchorOffset() {
        View anchor = null;
        if (anchorRef != null) {
            anchor = (View)ZeusTransformUtils.preCheckCast(anchorRef.get(), View.class, "com.byted.dpsdksp");
        }
        if (anchor != null) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            Rect thisRect = new Rect();
            this.getGlobalVisibleRect(thisRect);
            anchorY = rect.centerY() - thisRect.top;
            anchorX = rect.centerX() - thisRect.left;
            layoutNumberView();
            splashView.setOrigin(anchorX, anchorY);
        }
    }

    /**
     * Only events from the current anchor reach the gesture detector, and the method returns true
     * just for up or cancel. Events from any other view reset the long-press and up state and
     * return false.
     */
    private boolean routeTouchEvent(View anchor, MotionEvent event) {
        if (anchorRef != null && anchorRef.get() == anchor) {
            isUp = event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL;
            this.gestureDetector.onTouchEvent(event);
            if (isUp) {
                longPressed = false;
            }
            return isUp;
        } else {
            longPressed = false;
            isUp = true;
            return false;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
    }

    /**
     * Before this view has a size, the event only records the anchor and reaches the gesture
     * detector. Nothing is counted and false is returned.
     */
    public boolean onAnchorTouch(final View anchor, final boolean tryPlayAnim, MotionEvent event) {
        if (this.getMeasuredWidth() <= 0 || this.getMeasuredHeight() <= 0) {
            final ViewTreeObserver observer = this.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    ViewTreeObserver current = MultiDiggView.this.getViewTreeObserver();
                    if(Build.VERSION.SDK_INT < 16) {
                        current.removeGlobalOnLayoutListener(this);
                    } else {
                        current.removeOnGlobalLayoutListener(this);
                    }
                }
            });
            this.setAnchor(anchor);
            this.routeTouchEvent(anchor, event);
            return false;
        } else {
            return this.handleAnchorTouch(anchor, tryPlayAnim, event);
        }
    }

    private boolean handleAnchorTouch(View anchor, boolean tryPlayAnim, MotionEvent event) {
        this.setAnchor(anchor);
        if (anchorRef != null && anchorRef.get() != null) {
            boolean routeTouchEvent = this.routeTouchEvent(anchor, event);
            boolean consume = false;
            // Only an up event can count a click. Other actions return whether routing saw up or
            // cancel.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                long currentTimeMillis = System.currentTimeMillis();

                // Worked example with a 500 ms interval: a tap without tryPlayAnim at t=0 sets the
                // count to 1. A tryPlayAnim tap at t=300 makes it 2 and moves lastClickTime to
                // 300. A tap at t=900 is 600 ms late, so the count and time reset and nothing is
                // consumed.
                if (tryPlayAnim) {
                    if (currentTimeMillis - lastClickTime > clickInterval) {
                        // too slow
                        clickCount = 0;
                        lastClickTime = 0;
                        this.updateAnchorOffset();
                    } else {
                        if (!MultiDiggResManager.getInstance().isAutoPlay()) {
                            MultiDiggResManager.getInstance().notifyCountChanged(3);
                        }
                        clickCount++;
                        updateAnchorOffset();
                        this.recordClick(anchor);
                        consume = true;
                    }
                } else {
                    // Without tryPlayAnim the tap always starts a fresh streak at 1 and plays a
                    // splash at once.
                    MultiDiggResManager.getInstance().notifyCountChanged(3);
                    clickCount = 1;
                    lastClickTime = currentTimeMillis;
                    updateAnchorOffset();
                    if (hapticEnabled) {
                        anchor.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                    }
                    splashView.setNumber(clickCount);
                }
                // The manager is reset after every up event, whichever branch ran.
                MultiDiggResManager.getInstance().reset();
                return consume;
            } else {
                return routeTouchEvent;
            }
        } else {
            return false;
        }
    }

    /**
     * Shared by repeated taps and the long-press loop. It gives an optional haptic tick, stamps
     * the streak time, then plays one splash for the current count.
     */
    private void recordClick(View anchor) {
        if (hapticEnabled) {
            anchor.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        lastClickTime = System.currentTimeMillis();
        splashView.setNumber(clickCount);
    }

    @Override
    public void handleMsg(Message msg) {
        if (msg.what == messageWhat) {
            if (anchorRef == null) {
                return;
            }
            View anchor = (View) ZeusTransformUtils.preCheckCast(anchorRef.get(), View.class, "com.byted.dpsdksp");
            if (anchor == null) {
                return;
            }
            clickCount++;
            recordClick(anchor);
            if (!isUp) {
                clickHandler.sendEmptyMessageDelayed(messageWhat, 100);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("sendMessage_is_up",isUp);
                    jsonObject.put("sendMessage_time",System.currentTimeMillis());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("MultiDiggView clicked", String.valueOf(clickCount));
                Bundle diggBundle = new Bundle();
                diggBundle.putInt("click_num",clickCount);
                MultiDiggResManager.getInstance().reset();
            }
        }
    }

    /**
     * Clamps the anchor centre into [0, width - numberWidth/2] and [0, height - numberHeight/2],
     * using the width computed for the current count. A limit that is not positive falls back to
     * the anchor clamped at 0. Example: width 1080, number width 200 and anchorX 1050 give 980,
     * while anchorX -10 gives 0.
     */
    private void layoutNumberView() {
        int x = Math.max(0, anchorX);
        int width = numberView.updateExpectedWidth(clickCount);
        int height = numberView.getExpectedHeight();
        int xRight = getMeasuredWidth() - width / 2;
        if (xRight <= 0) {
            xRight = x;
        }
        x = Math.min(xRight, Math.max(x, anchorX));
        int y = Math.max(0, anchorY);
        int yBelow = getMeasuredHeight() - height / 2;
        if (yBelow <= 0) {
            yBelow = y;
        }
        y = Math.min(yBelow, Math.max(y, anchorY));
        numberView.moveTo(x, y);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // During a long press, move events are reported as consumed. Up or cancel ends the press
        // and sets isUp, which stops the handleMsg loop on its next run. super is never called, so
        // children receive no touch events.
        if(longPressed && ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        } else if (longPressed && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
            longPressed = false;
            isUp = true;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("is_up",isUp);
                jsonObject.put("time",System.currentTimeMillis());
                jsonObject.put("action",ev.getAction());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Removing queued messages first keeps only one tick loop running. Setting the same anchor
     * keeps the count, and the first tick follows after 10 ms.
     */
    private final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
        @Override
        public void onLongPress(MotionEvent e) {
            longPressed = true;
            clickHandler.removeMessages(messageWhat);
            setAnchor((View) ZeusTransformUtils.preCheckCast(anchorRef.get(), View.class, "com.byted.dpsdksp"));
            updateAnchorOffset();
            MultiDiggResManager.getInstance().notifyCountChanged(4);
            clickHandler.sendEmptyMessageDelayed(messageWhat, 10);
        }
    });
}
