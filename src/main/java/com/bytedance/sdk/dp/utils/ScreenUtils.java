/*
 * Converts between dp, sp and px with the display metrics of the context held by InnerManager,
 * falling back to the system's metrics before that context is set. Screen and bar sizes come from
 * the given context when there is one. The view helpers change visibility only when it differs,
 * clip corners through an outline, and widen a touch area through the parent's TouchDelegate.
 */
package com.bytedance.sdk.dp.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Screen sizes and unit conversions (dp, sp, px), and small view helpers built on them.
 */
public class ScreenUtils {

    /**
     * The fallback to the system resources lets conversions work before init has stored a context.
     */
    private static DisplayMetrics metrics() {
        Context context = InnerManager.getContext();
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before truncating rounds halves up for positive values: 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28.0, so 28 px.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int px2dp(float px) {
        return (int) (px / metrics().density + 0.5f);
    }

    /**
     * Unrounded, for callers that need fractions of a dp.
     */
    public static float pxToDpFloat(float px) {
        return px / metrics().density;
    }

    public static int sp2px(float sp) {
        return (int) (sp * metrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        // The given context's metrics win; a null context falls back to the held or system
        // metrics.
        return (context != null ? context.getResources().getDisplayMetrics() : metrics()).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return (context != null ? context.getResources().getDisplayMetrics() : metrics()).heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return dimension(context, "status_bar_height");
    }

    /** Height of the navigation bar. */
    public static int getBarHeight(Context context) {
        return dimension(context, "navigation_bar_height");
    }

    /**
     * Reads a framework dimension by name; 0 when the platform defines no such resource.
     */
    private static int dimension(Context context, String name) {
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static void setVisibility(View view, int visibility) {
        // The call is skipped when the view already has this visibility.
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /** Rounds the view's corners to radius px. */
    public static void setViewRadius(View view, final int radius) {
        // Outline clipping needs API 21; on older versions the view keeps square corners.
        if (view == null || Build.VERSION.SDK_INT < 21) {
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                // The outline reads the view's size each time it is asked, so it follows later
                // size changes.
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }

    public static void expandTouchArea(View view, int size) {
        expandTouchArea(view, size, size, size, size);
    }

    /** Widens the view's touch area in its parent by the given px on each side. */
    public static void expandTouchArea(final View view, final int top, final int bottom, final int left,
                                       final int right) {
        // The delegate is set on the parent, so a view without a View parent is left as it is.
        if (view == null || !(view.getParent() instanceof View)) {
            return;
        }
        final View parent = (View) view.getParent();
        // Posted so the hit rect, in parent coordinates, is read after layout: a rect
        // (10,10,50,50) with 8 px on each side becomes (2,2,58,58).
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;
                // A parent holds one TouchDelegate, so a later call for another child replaces
                // this one.
                parent.setTouchDelegate(new TouchDelegate(bounds, view));
            }
        });
    }
}
