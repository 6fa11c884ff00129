package com.bytedance.sdk.dp.proguard.draw;

import android.view.View;

import com.bytedance.sdk.dp.host.core.view.RecyclingPagerAdapter;

/**
 * Base of the draw feed's cells. A cell gives its layout ({@link #getLayoutRes()}), binds its views
 * once when made ({@link #bindViews}) and its item on every bind ({@link #bindAndShow}), and lets
 * go of what it holds when recycled ({@link #release()}). The adapter and the fragment drive its
 * life as the user pages: selected (it became the current page, {@link #onShow()}), left
 * ({@link #onStop()}), paused and resumed with the page ({@link #onPause()}, {@link #onResume()}).
 */
public abstract class BaseDrawHolder<T> extends RecyclingPagerAdapter.ViewHolder<T> {

    private boolean selected;
    private boolean ignoreLast;

    /**
     * A layout resource id (Integer) or a ready view.
     */
    public abstract Object getLayoutRes();

    public abstract void bindViews(T data, int position, View view);

    public abstract void bindAndShow(boolean isCurPager, T data, int position, View view);

    public abstract void release();

    /**
     * The cell became the current page.
     */
    public void onShow() {
    }

    /**
     * The page stops for a while (the feed is hidden, a panel opened).
     */
    public void onPause() {
    }

    /**
     * The page goes on after a pause.
     */
    public void onResume() {
    }

    /**
     * The user left the page.
     */
    public void onStop() {
    }

    @Override
    public Object getLayoutOrView() {
        return getLayoutRes();
    }

    @Override
    public void bindData(T data, int position, View parent) {
        bindViews(data, position, parent);
    }

    @Override
    public void refreshBinding(boolean reposition, T data, int position, View parent) {
        bindAndShow(selected, data, position, parent);
    }

    @Override
    public void onRecycle() {
        selected = false;
        release();
    }

    public boolean isSelected() {
        return selected;
    }

    void onSelected() {
        selected = true;
        onShow();
    }

    void onUnselected() {
        selected = false;
    }

    /**
     * The user moved to another page, or the list was replaced ({@code refresh}).
     */
    void onLeave(boolean refresh) {
        onStop();
    }

    public void pause() {
        onPause();
    }

    public void resume() {
        onResume();
    }

    /**
     * Plays the current page again after the caller held it.
     */
    public void play() {
        onResume();
    }

    /**
     * Whether the cell, being the last of a feed that has no more, skips what it does at the end
     * (e.g. moving on when its video ends).
     */
    public void setIgnoreLast(boolean ignoreLast) {
        this.ignoreLast = ignoreLast;
    }

    public boolean isIgnoreLast() {
        return ignoreLast;
    }
}
