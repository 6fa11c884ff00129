package com.bytedance.sdk.dp.host.core.view.digg;

import android.view.MotionEvent;
import android.view.View;

/**
 * The touch listener of a like button with a like burst: every touch goes to
 * {@link #onDiggTouch} first (the burst view follows it); a tap that the burst did not take as
 * part of a running burst, lifted inside the button, is a click ({@link #onDiggClick}).
 */
public abstract class DiggTouchListener implements View.OnTouchListener {

    private boolean pressed;

    /** A plain tap on the button: the like is toggled. */
    public abstract void onDiggClick(View view);

    /** Passes the touch to the burst; true when the burst took it. */
    public abstract boolean onDiggTouch(View view, MotionEvent event);

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean taken = onDiggTouch(view, event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                view.setPressed(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!inside(view, event)) {
                    pressed = false;
                    view.setPressed(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                view.setPressed(false);
                if (pressed && !taken && inside(view, event)) {
                    onDiggClick(view);
                }
                pressed = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                view.setPressed(false);
                break;
            default:
                break;
        }
        return true;
    }

    private static boolean inside(View view, MotionEvent event) {
        return event.getX() >= 0 && event.getY() >= 0 && event.getX() <= view.getWidth() && event.getY() <= view.getHeight();
    }
}
