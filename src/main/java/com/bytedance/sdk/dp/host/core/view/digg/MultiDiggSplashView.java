/*
 * Draws bursts of drawables that fly out in a fan above an origin point. Each setNumber call
 * builds one burst: a list of DiggParticle objects, each with a random angle inside its own slice
 * of the fan, plus a one-shot ValueAnimator stored with that list in animators. A shared repeating
 * animator only triggers redraws. onDraw reads each burst's own fraction and asks every particle
 * for its bounds and alpha at that fraction. setOrigin should run before setNumber, because the
 * fan is built from originX and originY.
 */
package com.bytedance.sdk.dp.host.core.view.digg;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.bytedance.sdk.dp.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MultiDiggSplashView extends View {
    private int height;
    private int originX;
    private int originY;
    private int minOffset;
    private int screenWidth;
    /**
     * Length in ms of each burst animator. The shared animator keeps the value held at
     * construction, because setDuration only changes this field.
     */
    private long duration = 550;
    private double angle = 0;
    private int directionX = 0;
    private int directionY = 0;
    private DiggDrawableProvider resourceManager;
    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            postInvalidate();
        }
    };
    /**
     * Live bursts, each running one-shot animator mapped to the particles it moves. Entries are
     * added in setNumber and removed when their animator ends.
     */
    private ArrayMap<ValueAnimator, List<DiggParticle>> animators = new ArrayMap<>();
    private ValueAnimator animator;

    public MultiDiggSplashView(Context context) {
        this(context, null);
    }

    public MultiDiggSplashView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiDiggSplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        height = (int) dpToPx(getContext(), 350);
        minOffset = (int) dpToPx(getContext(), 200);
        screenWidth = ScreenUtils.getScreenWidth(getContext());

        // Repeats for as long as any burst exists. Its own value is never read; it only keeps
        // frames coming.
        animator = ValueAnimator.ofFloat(0, 1)
                .setDuration(duration);
        animator.addUpdateListener(updateListener);
        animator.setRepeatCount(ValueAnimator.INFINITE);
    }

    public void setDuration(long duration) {
        if (duration > 0) {
            this.duration = duration;
        }
    }

    public void setOrigin(int x, int y) {
        this.originX = x;
        this.originY = y;
        // Picks a direction from which half of the screen the origin is in and its vertical
        // distance against minOffset. An origin exactly at screenWidth / 2 matches no branch and
        // keeps the previous angle and directions.
        if (originX < screenWidth / 2 && originY > minOffset) {
            angle = 0;
            directionX = 1;
            directionY = -1;
        } else if (originX < screenWidth / 2 && originY < height - minOffset) {
            angle = -Math.PI / 2;
            directionX = 1;
            directionY = 1;
        } else if (originX > screenWidth / 2 && originY > minOffset) {
            angle = Math.PI / 2;
            directionX = -1;
            directionY = -1;
        } else if (originX > screenWidth / 2 && originY < height - minOffset) {
            angle = Math.PI;
            directionX = -1;
            directionY = 1;
        }
    }

    public void setNumber(int number) {
        if (resourceManager != null) {
            List<Drawable> drawables = resourceManager.getFaceDrawables(getContext(), number);
            Random random = new Random();
            List<DiggParticle> particles = new ArrayList<>();

            // Height of the fan above the origin, random in [minOffset, height). At density 3 that
            // is 600 to 1049 px.
            int offset = minOffset + random.nextInt(height - minOffset);
            Rect rect = new Rect();
            rect.left = 0;
            rect.right = getMeasuredWidth();
            rect.top = originY - offset;
            rect.bottom = originY;
            // angle0 points from the origin to the top-right corner of that band, and angle2 to
            // the top-left corner. Each edge is then pushed outward by a random amount, clamped at
            // 0 and π. Example: width 1080, originX 540 and offset 540 give angle0 = π/4 and
            // angle2 = 3π/4, so the fan starts in [0, π/4] and ends in [3π/4, π].
            double angle0 = Math.atan((double) offset / (rect.right - originX));
            double angle1 = Math.max(0, angle0 - random.nextDouble() * (Math.PI / 2 - angle0));

            double angle2 = Math.atan(offset * -1.0 / originX) + Math.PI;
            double angle3 = Math.min(Math.PI, angle2 + random.nextDouble() * (angle2 - Math.PI / 2));

            // Cuts the fan into one equal slice per drawable. Each particle takes a random angle
            // inside its slice, so particles spread over the whole arc instead of bunching.
            double angleSeg = (angle3 - angle1) / drawables.size();
            for (int i = 0; i < drawables.size(); i++) {
                double iAngle = angle1 + (random.nextDouble() * angleSeg);
                angle1 += angleSeg;

                Drawable drawable = drawables.get(i);
                int finalOffset = minOffset + random.nextInt(height - minOffset);
                Rect finalRect = new Rect();
                finalRect.left = 0;
                finalRect.right = getMeasuredWidth();
                finalRect.top = originY - finalOffset;
                finalRect.bottom = originY;
                DiggParticle particle = new DiggParticle(drawable, originX, originY, finalRect, iAngle);
                particles.add(particle);
            }

            ValueAnimator animator = ValueAnimator.ofFloat(0, 1)
                    .setDuration(duration);
            animators.put(animator, particles);
            // Starting any burst wakes the shared animator. The shared animator is cancelled only
            // after the last burst has ended and left the map.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (!MultiDiggSplashView.this.animator.isRunning()) {
                        MultiDiggSplashView.this.animator.start();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animators.remove(animation);
                    if (animators.size() == 0) {
                        MultiDiggSplashView.this.animator.cancel();
                    }
                }
            });
            animator.start();
        }
    }

    public void setLikeResourceManager(DiggDrawableProvider resourceManager) {
        this.resourceManager = resourceManager;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each burst has its own fraction, so bursts started at different times are drawn at
        // different stages in the same pass.
        Iterator<Map.Entry<ValueAnimator, List<DiggParticle>>> iterator = animators.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<ValueAnimator, List<DiggParticle>> entry = iterator.next();
            ValueAnimator animator = entry.getKey();
            List<DiggParticle> list = entry.getValue();
            for (int i = 0; i < list.size(); i++) {
                DiggParticle particle = list.get(i);
                Drawable drawable = particle.getDrawable();
                float fraction = (float) animator.getAnimatedValue();
                Rect rect = particle.getRect(fraction);
                drawable.setBounds(rect.left, rect.top, rect.right, rect.bottom);
                drawable.setAlpha(particle.getAlpha(fraction));
                drawable.draw(canvas);
            }
        }
    }

    /**
     * Adds 0.5 so the caller's int cast rounds to nearest. For example, 350 dp at density 3 gives
     * 1050.5, which is cast to 1050.
     */
    private float dpToPx(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * metrics.density;
        return px + 0.5f;
    }
}
