/*
 * Shows a count as a row of digit drawables followed by a level drawable, all supplied by a
 * DiggDrawableProvider, and floats the row around an anchor point using translation. Callers set
 * the provider first, since setNumber does nothing without it. They then use moveTo to place the
 * anchor and setNumber to load drawables, request layout and play the pop-in animation. The enter
 * animator scales up from half size and rises 60dp on an elastic curve, while a separate fade
 * animator starts after one second and hides the view once alpha reaches zero.
 */
package com.bytedance.sdk.dp.host.core.view.digg;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.bytedance.pangle.transform.ZeusTransformUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiDiggNumberView extends View {

    /**
     * Starting at -1 lets the first setNumber call pass the equality check, e.g. a first value of
     * 0.
     */
    private int number = -1;
    private DiggDrawableProvider resourceProvider;
    private List<Drawable> digitDrawables;
    private Drawable suffixDrawable;

    private float edgeSpacing;
    private float itemSpacing;


    /**
     * The point the view centres on; -1 until moveTo is called.
     */
    private int anchorX = -1;
    private int anchorY = -1;

    private ObjectAnimator enterAnimator;
    private ObjectAnimator fadeAnimator;
    /**
     * Lower limit for translationX, 10dp in pixels, so a view centred near the left edge stops
     * there.
     */
    private int minX = 0;
    /**
     * Set by moveTo when the anchor moves; it tells ensureAnimators to rebuild the enter animator,
     * whose translationY values are fixed from the anchor when it is built.
     */
    private boolean positionChanged;

    private int measuredWidth = 0;
    private int measuredHeight = 0;
    private int xMove;

    public MultiDiggNumberView(Context context) {
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), null);
    }

    public MultiDiggNumberView(Context context, AttributeSet attrs) {
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"),
                (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"), 0);
    }

    public MultiDiggNumberView(Context context, AttributeSet attrs, int defStyle) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"),
                (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"), defStyle);
        digitDrawables = new ArrayList<>();
        setVisibility(INVISIBLE);
        minX = (int) dpToPx((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), 10);
    }

    public void setMultiResourceManager(DiggDrawableProvider resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Natural size: suffix width plus edgeSpacing, then each digit's width plus itemSpacing,
        // with height taken from the tallest part; e.g. a suffix of 20, digits of 10 and 10,
        // edgeSpacing 4 and itemSpacing 2 give 24 + 12 + 12 = 48.
        int height = 0;
        int width = 0;
        if (suffixDrawable != null) {
            height = suffixDrawable.getIntrinsicHeight();
            width += edgeSpacing + suffixDrawable.getIntrinsicWidth();
        }

        if (digitDrawables.size() > 0) {
            for (Drawable digit : digitDrawables) {
                digit = (Drawable)ZeusTransformUtils.preCheckCast(digit, Drawable.class, "com.byted.dpsdksp");
                if (digit != null) {
                    height = Math.max(height, digit.getIntrinsicHeight());
                    width += digit.getIntrinsicWidth() + itemSpacing;
                }
            }
        }
        this.measuredHeight = height;
        int wOld = measuredWidth;
        // With a provider, the expected width comes from it for the current number rather than
        // from the drawables, yet setMeasuredDimension below still uses the summed width.
        if (resourceProvider != null) {
            measuredWidth = (int) resourceProvider.getDiggWidth((Context)ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"), edgeSpacing,
                    itemSpacing, number);
        } else measuredWidth = width;

        int wNew = measuredWidth;
        // e.g. a width going from 40 to 60 sets xMove to 20 and moves anchorX left by 10, keeping
        // the centre in place.
        if (wNew != wOld) {
            xMove = wNew - wOld;
            // keep the view centred on its anchor when the width changes
            anchorX -= xMove / 2;
        }

        setMeasuredDimension(width, height);
    }

    public int getXMove(){
        return xMove;
    }

    public void moveTo(int newX, int newY) {
        // When the anchor moves, a hidden view is placed at once with its top-left at anchor minus
        // half the expected size and x no lower than minX; a visible one is hidden so the next
        // show starts from the new place.
        positionChanged = anchorX != newX || anchorY != newY;
        anchorX = newX;
        anchorY = newY;
        if (positionChanged) {
            if (getVisibility() != VISIBLE) {
                setTranslationX(Math.max(minX, newX - getExpectedWidth() / 2));
                setTranslationY(newY - getExpectedHeight() / 2);
            } else {
                setVisibility(INVISIBLE);
            }
            ensureAnimators();
        }
    }

    public int getExpectedWidth() {
        return measuredWidth;
    }

    /**
     * Recomputes the expected width for a given number without changing the shown number; without
     * a provider it returns the last value.
     */
    public int updateExpectedWidth(int number) {
        if (resourceProvider != null) {
            measuredWidth = (int) resourceProvider.getDiggWidth((Context) ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"), edgeSpacing, itemSpacing, number);
        }
        return measuredWidth;
    }

    public int getExpectedHeight() {
        return measuredHeight;
    }

    public void setNumber(int number) {
        // Repeating the same number, or calling before a provider is set, changes nothing and
        // plays no animation.
        if (number == this.number || resourceProvider == null) {
            return;
        }
        this.number = number;
        digitDrawables.clear();
        List<Drawable> digits = resourceProvider.getNumberDrawables(
                (Context) ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"), number);
        digitDrawables.addAll(digits);
        suffixDrawable = resourceProvider.getLevelDrawable(
                (Context)ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"), number);

        // requestLayout leads to onMeasure with the new drawables, while playShowAnimation
        // positions the view right away using the current expected width.
        requestLayout();
        playShowAnimation();
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Digits go left to right from x 0, with itemSpacing between digits and edgeSpacing after
        // the last one, then the suffix; the float spacings are truncated when added to the int
        // offset.
        int xOffset = 0;
        for (int i = 0; i < digitDrawables.size(); i++) {
            Drawable drawable = (Drawable) ZeusTransformUtils.preCheckCast(
                    digitDrawables.get(i), Drawable.class, "com.byted.dpsdksp");
            if (drawable != null) {
                drawable.setBounds(xOffset, 0, drawable.getIntrinsicWidth() + xOffset, drawable.getIntrinsicHeight());
                drawable.draw(canvas);
                xOffset += drawable.getIntrinsicWidth() + (i == digitDrawables.size() - 1 ? edgeSpacing : itemSpacing);
            }

        }

        if (suffixDrawable != null) {
            suffixDrawable.setBounds(xOffset, 0, suffixDrawable.getIntrinsicWidth() + xOffset, suffixDrawable.getIntrinsicHeight());
            suffixDrawable.draw(canvas);
        }

    }

    private void playShowAnimation() {
        ensureAnimators();

        // A hidden view is positioned and popped in; a visible one is only recentred horizontally
        // for the new width.
        if (getVisibility() != VISIBLE) {
            setTranslationX(Math.max(minX, anchorX - getExpectedWidth() / 2));
            setTranslationY(anchorY - getExpectedHeight() / 2);
            fadeAnimator.cancel();
            enterAnimator.cancel();
            enterAnimator.start();
        } else {
            setTranslationX(Math.max(minX, anchorX - getExpectedWidth() / 2));
        }

        // The fade restarts on every show, so each new number stays fully opaque for 1000ms before
        // the 80ms fade, and that delay outlasts the 450ms enter animation.
        fadeAnimator.cancel();
        setAlpha(1f);
        fadeAnimator.setStartDelay(1000);
        fadeAnimator.start();
    }

    public void hide() {
        ensureAnimators();
        enterAnimator.cancel();
        fadeAnimator.cancel();
        if (getVisibility() == VISIBLE) {
            setVisibility(INVISIBLE);
        }
    }

    private void ensureAnimators() {
        // Rebuilt when missing or after a move: translationY runs from anchorY minus half the
        // height up to 60dp above that, while scale goes from 0.5 to 1 over 450ms.
        if (enterAnimator == null || positionChanged) {
            if (enterAnimator != null) {
                enterAnimator.cancel();
            }
            positionChanged = false;
            enterAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
                    PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1.0f),
                    PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1.0f),
                    PropertyValuesHolder.ofFloat("translationY", anchorY - getMeasuredHeight() / 2,
                            anchorY - getMeasuredHeight() / 2 + dpToPx((Context)ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"), -60)))
                    .setDuration(450);
            enterAnimator.setInterpolator(new ElasticInterpolator());
            enterAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The view becomes opaque and visible only as the enter animation starts,
                    // which is how playShowAnimation reveals a hidden view.
                    setAlpha(1);
                    setVisibility(VISIBLE);
                }
                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
        }

        if (fadeAnimator == null) {
            fadeAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f)
                    .setDuration(80);
            fadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // A fade cancelled part-way leaves alpha above 0, so only a completed fade
                    // hides the view.
                    if (getAlpha() == 0f) {
                        setVisibility(INVISIBLE);
                    }
                }
            });
        }
    }

    private float dpToPx(Context context, float dp) {
        Resources resources = (Resources) ZeusTransformUtils.getResources(
                (Context)ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), "com.byted.dpsdksp");
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Adding 0.5 rounds to nearest when the caller casts to int, e.g. 10dp at density 3 gives
        // 30.5, stored as 30 in minX; negative inputs such as -60 are used as floats.
        return dp * metrics.density + 0.5f;
    }

    public static class ElasticInterpolator implements TimeInterpolator {

        private float period = 0.6f;

        @Override
        public float getInterpolation(float input) {
            // A decaying sine around 1: at t=0 it gives sin(-pi/2) + 1 = 0, at t=0.3 it gives
            // 0.125 * sin(pi/2) + 1 = 1.125, an overshoot, and near t=1 it settles close to 1;
            // period sets the length of each swing.
            return (float) (Math.pow(2, -10 * input) * Math.sin((input - period / 4) * (2 * Math.PI) / period) + 1);
        }
    }

}
