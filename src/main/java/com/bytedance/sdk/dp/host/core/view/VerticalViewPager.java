package com.bytedance.sdk.dp.host.core.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.utils.LG;

import java.lang.reflect.Field;

/**
 * A {@link ViewPager} whose pages follow each other vertically: swiping up shows the next page.
 * The pager pages horizontally inside; the touch coordinates are swapped on the way in and each
 * page is drawn turned by its position, so the user sees vertical paging.
 * {@link #setCanScroll(boolean)} turns swiping off, and the minimum drag and fling distances and
 * fling velocity can be tuned.
 */
public class VerticalViewPager extends ViewPager {

    private static final String TAG = "VerticalViewPager";

    private boolean canScroll = true;

    public VerticalViewPager(Context context) {
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"),
                (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Cancels the horizontal slide and moves the page vertically by the same amount.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        });
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void addPageChangeListener(OnPageChangeListener listener) {
        addOnPageChangeListener(listener);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    /**
     * Shows the page at position, with or without the slide.
     */
    public void jumpTo(int position, boolean smooth) {
        setCurrentItem(position, smooth);
    }

    /**
     * Shows the next page; does nothing on the last one.
     */
    public void scrollToNext(boolean smooth) {
        if (getAdapter() != null && getCurrentItem() + 1 < getAdapter().getCount()) {
            setCurrentItem(getCurrentItem() + 1, smooth);
        }
    }

    /**
     * Pixels a finger must move before a swipe starts.
     */
    public void setMinScrollDistance(int distance) {
        setPagerField("mTouchSlop", distance);
    }

    /**
     * Pixels a fling must cover to turn the page.
     */
    public void setMinFlingDistance(int distance) {
        setPagerField("mFlingDistance", distance);
    }

    /**
     * Pixels per second a fling must reach to turn the page.
     */
    public void setMinFlingVelocity(int velocity) {
        setPagerField("mMinimumVelocity", velocity);
    }

    private void setPagerField(String name, int value) {
        // ViewPager keeps these thresholds in private fields without setters.
        if (value <= 0) {
            return;
        }
        try {
            Field field = ViewPager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setInt(this, value);
        } catch (ReflectiveOperationException e) {
            LG.e(TAG, "cannot set " + name, e);
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return super.canScrollHorizontally(direction);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;
    }

    /**
     * Maps a vertical gesture onto the horizontal one the pager understands, and back.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            float newX = (ev.getY() / height) * width;
            float newY = (ev.getX() / width) * height;
            ev.setLocation(newX, newY);
        }
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canScroll) {
            return false;
        }
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canScroll) {
            return false;
        }
        return super.onTouchEvent(swapXY(ev));
    }
}
