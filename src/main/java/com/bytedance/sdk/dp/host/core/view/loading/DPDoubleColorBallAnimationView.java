/*
 * Draws two overlapping balls whose horizontal spread comes from one progress value in 0..1.
 * setProgress sets it from a pull and stops any animation. startAnimator raises the animating
 * flag, and a ValueAnimator then sweeps progress back and forth while the view is both visible and
 * attached. Detaching or hiding cancels only the animator and keeps the flag, so the attach and
 * visibility callbacks can start it again. Only setProgress clears the flag.
 */
package com.bytedance.sdk.dp.host.core.view.loading;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.bytedance.pangle.transform.ZeusTransformUtils;

/**
 * Loading indicator of two balls, one red and one cyan. Pulling drives it by hand through
 * {@link #setProgress(float)} (0: one ball, the other hidden behind it; 1: both apart);
 * {@link #startAnimator()} makes them circle around each other until the view is hidden or
 * detached.
 */
public class DPDoubleColorBallAnimationView extends View {

    private static final int COLOR_LEFT = Color.parseColor("#FE2C55");
    private static final int COLOR_RIGHT = Color.parseColor("#25F4EE");
    /**
     * One sweep from 0 to 1 takes this long; with reverse repeat, the next sweep runs back.
     */
    private static final long CYCLE_MS = 700;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /**
     * 0..1 over one swap of the two balls while animating; the pull progress otherwise.
     */
    private float progress;
    /**
     * True from startAnimator until setProgress; it outlives the animator object, which exists
     * only while running.
     */
    private boolean animating;

    public DPDoubleColorBallAnimationView(Context context) {
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), null);
    }

    public DPDoubleColorBallAnimationView(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"),
                (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));
    }

    /**
     * Shows the pulled state; stops a running animation.
     */
    public void setProgress(float progress) {
        stopAnimator();
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public void startAnimator() {
        // A repeated call does nothing while the flag is set, even when hiding has paused the
        // animator.
        if (animating) {
            return;
        }
        animating = true;
        // If the view is hidden or detached now, the flag alone waits for onAttachedToWindow or
        // onVisibilityChanged to start it.
        if (getVisibility() == VISIBLE && isAttachedToWindow()) {
            runAnimator();
        }
    }

    private void runAnimator() {
        // Guards against a second animator when the attach and visibility callbacks both fire.
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(CYCLE_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // Reverse with infinite repeats runs progress 0 to 1 and then 1 to 0, so the balls swap
        // and swap back without a jump.
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private void stopAnimator() {
        animating = false;
        cancelAnimator();
    }

    /**
     * Drops the animator but leaves the flag set, so the animation can resume later.
     */
    private void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animating && getVisibility() == VISIBLE) {
            runAnimator();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled before super so no further updates invalidate a detached view.
        cancelAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE && animating && isAttachedToWindow()) {
            runAnimator();
        } else if (visibility != VISIBLE) {
            cancelAnimator();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Fits two diameters across the width and one across the height; e.g. content 40 by 20
        // gives radius 10.
        float radius = Math.min(width / 4f, height / 2f);
        if (radius <= 0) {
            return;
        }
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;
        // The largest centre offset that keeps each ball inside; width 40 and radius 10 give 10,
        // so the balls touch the side edges.
        float maxOffset = width / 2f - radius;
        float offset;
        if (animating) {
            // The balls swap sides in one cycle: the left one passes in front on the way over.
            offset = (float) Math.cos(progress * Math.PI) * maxOffset;
        } else {
            // Pull state: progress 0 puts both balls on the centre with the right one covered, and
            // 1 spreads them to maxOffset.
            offset = progress * maxOffset;
        }
        // The ball drawn second covers the first. While animating, the left ball is on top until
        // progress 0.5, where cos gives 0 and both balls sit centred, so the swap of order is
        // hidden.
        boolean leftInFront = !animating || progress < 0.5f;
        if (leftInFront) {
            drawBall(canvas, COLOR_RIGHT, centerX + offset, centerY, radius);
            drawBall(canvas, COLOR_LEFT, centerX - offset, centerY, radius);
        } else {
            drawBall(canvas, COLOR_LEFT, centerX - offset, centerY, radius);
            drawBall(canvas, COLOR_RIGHT, centerX + offset, centerY, radius);
        }
    }

    private void drawBall(Canvas canvas, int color, float x, float y, float radius) {
        paint.setColor(color);
        canvas.drawCircle(x, y, radius, paint);
    }
}
