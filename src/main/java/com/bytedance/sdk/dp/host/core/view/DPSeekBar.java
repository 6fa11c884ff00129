/*
 * Draws a horizontal progress bar in percent and turns touch drags into percent values. Progress
 * and buffered progress are clamped to 0..100 on every set. onDraw maps them to x positions along
 * a track inset by the thumb radius at each end. A touch runs down, moves, then up or cancel: down
 * calls onStartTrackingTouch, every one of these events goes through moveTo, which reports
 * onProgressChanged, and up or cancel calls onStopTrackingTouch.
 */
package com.bytedance.sdk.dp.host.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bytedance.sdk.dp.utils.ScreenUtils;

/**
 * A thin seek bar in percent (0 to 100): a track, the buffered part, the played part and a round
 * thumb. Dragging moves the thumb and tells the listener: start of tracking, each change (from the
 * user), end of tracking.
 */
public class DPSeekBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int trackHeight = ScreenUtils.dp2px(2);
    private final int thumbRadius = ScreenUtils.dp2px(6);
    private float progress;
    private float secondaryProgress;
    private boolean dragging;
    private OnDPSeekBarChangeListener listener;

    public DPSeekBar(Context context) {
        this(context, null);
    }

    public DPSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDPSeekBarChangeListener(OnDPSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Percent played, kept within 0 and 100.
     */
    public void setProgress(float progress) {
        this.progress = clamp(progress);
        invalidate();
    }

    public int getProgress() {
        return Math.round(progress);
    }

    /**
     * Percent buffered, kept within 0 and 100.
     */
    public void setSecondaryProgress(float secondaryProgress) {
        this.secondaryProgress = clamp(secondaryProgress);
        invalidate();
    }

    private static float clamp(float value) {
        return Math.max(0, Math.min(100, value));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height wraps the full thumb diameter plus vertical padding, limited by the parent's
        // spec; width takes what the parent offers.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(thumbRadius * 2 + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    /**
     * Inset by the thumb radius so the thumb at 0 percent stays whole inside the left padding.
     */
    private float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackWidth() {
        // Clamped to 0 so a view narrower than padding plus thumb diameter gives no negative
        // width; onTouchEvent refuses touches then.
        return Math.max(0, getWidth() - getPaddingRight() - thumbRadius - trackLeft());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = trackLeft();
        float width = trackWidth();
        float centerY = getHeight() / 2f;
        float top = centerY - trackHeight / 2f;
        float bottom = centerY + trackHeight / 2f;
        // Layers go back to front: faint full track, buffered part, played part, then the thumb at
        // the played end.
        paint.setColor(0x33FFFFFF);
        canvas.drawRect(left, top, left + width, bottom, paint);
        paint.setColor(0x80FFFFFF);
        canvas.drawRect(left, top, left + width * secondaryProgress / 100, bottom, paint);
        paint.setColor(Color.WHITE);
        float played = left + width * progress / 100;
        canvas.drawRect(left, top, played, bottom, paint);
        // The thumb shows its full radius while dragging and two thirds of it otherwise.
        canvas.drawCircle(played, centerY, dragging ? thumbRadius : thumbRadius * 2 / 3f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A zero track width would divide by zero in moveTo, so such touches are refused.
        if (!isEnabled() || trackWidth() <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                // Stops a scrolling parent from taking the drag away mid-gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The lift point also counts, so a release past the last move still sets the final
                // position.
                moveTo(event.getX());
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                // Redraws so the thumb shrinks back once dragging has ended.
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float x) {
        // Points outside the track are clamped by setProgress; e.g. trackLeft 20, width 200 and x
        // 120 give 50 percent. The listener gets the clamped value with fromUser true.
        setProgress((x - trackLeft()) * 100 / trackWidth());
        if (listener != null) {
            listener.onProgressChanged(this, progress, true);
        }
    }

    /**
     * Told of the user's dragging.
     */
    public interface OnDPSeekBarChangeListener {
        void onProgressChanged(DPSeekBar seekBar, float progress, boolean fromUser);

        void onStartTrackingTouch(DPSeekBar seekBar);

        void onStopTrackingTouch(DPSeekBar seekBar);
    }
}
