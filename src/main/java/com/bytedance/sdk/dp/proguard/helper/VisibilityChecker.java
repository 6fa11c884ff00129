/*
 * Decides whether a view is shown and has at least a given percentage of its area on screen;
 * isViewVisible is the entry point and turns any failure into false.
 */
package com.bytedance.sdk.dp.proguard.helper;

import android.graphics.Rect;
import android.view.View;

public class VisibilityChecker {
    /**
     * Compares the on-screen rectangle from getGlobalVisibleRect with the view's full size, using
     * long so that the areas of large views cannot overflow int. Example: a 100 x 200 view with a
     * 100 x 100 visible part and minVisiblePercent 50 gives 10000*100 >= 20000*50, so it passes.
     */
    private static boolean hasMinVisibleArea(View view, int minVisiblePercent) {
        if (view == null || view.getVisibility() != View.VISIBLE || view.getParent() == null) {
            return false;
        }

        Rect visibleRect = new Rect();
        if (!view.getGlobalVisibleRect(visibleRect)) {
            return false;
        }

        long visibleArea = (long) visibleRect.height() * visibleRect.width();
        long totalViewArea = (long) view.getHeight() * view.getWidth();

        // A zero-size view fails even when minVisiblePercent is 0.
        return totalViewArea > 0 && (visibleArea * 100) >= (totalViewArea * minVisiblePercent);
    }

    private static boolean isViewShown(final View view) {
        return view != null && view.isShown();
    }

    /**
     * Returns 0 when visible, 1 when the view is null or isShown is false, and 2 when it is shown
     * but too little of its area is on screen.
     */
    private static int getVisibilityState(final View view, final int minVisiblePercent) throws Throwable {
        if (!isViewShown(view)) {
            return 1;
        }

        if (!hasMinVisibleArea(view, minVisiblePercent)) {
            return 2;
        }

        return 0;
    }

    public static boolean isViewVisible(final View view, final int minVisiblePercent) {
        try {
            int state = getVisibilityState(view, minVisiblePercent);
            return state == 0;
        } catch (Throwable e) {
            return false;
        }
    }
}
