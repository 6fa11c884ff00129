package com.bytedance.sdk.dp.proguard.draw;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The card a card-style draw-feed ad shows over its video. {@link #show()} binds it; with a delay
 * its views wait (hidden) until the video reaches it ({@link #updateProgress}). The card's views are
 * the ad's clickable views; those that stay out of {@link #getHideViews()} (its buttons) are its
 * creative views. A disabled card shows but takes no clicks.
 */
abstract class DrawAdCard {

    private long delayMs;
    private boolean enabled = true;
    private boolean revealed;
    private boolean released;

    /**
     * Finds the card's views and fills them from the ad.
     */
    public abstract void bindAd();

    /**
     * The video's position, for cards that change as it plays.
     */
    public abstract void onPlayProgress(long position, long duration);

    public abstract void hide();

    /**
     * The views that wait for the delay.
     */
    public abstract List<View> getHideViews();

    public abstract List<View> getAllViews();

    /**
     * How far into the video (ms) the card appears.
     */
    public void setDelay(int delayMs) {
        this.delayMs = Math.max(0, delayMs);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void show() {
        released = false;
        bindAd();
        revealed = delayMs <= 0;
        if (!revealed) {
            setVisible(getHideViews(), View.INVISIBLE);
        }
    }

    public void updateProgress(long position, long duration) {
        if (released) {
            return;
        }
        if (!revealed && position >= delayMs) {
            revealed = true;
            setVisible(getHideViews(), View.VISIBLE);
        }
        onPlayProgress(position, duration);
    }

    public List<View> getClickViews() {
        return enabled ? present(getHideViews()) : new ArrayList<View>();
    }

    public List<View> getCreativeViews() {
        List<View> creative = new ArrayList<>();
        if (enabled) {
            List<View> hideViews = getHideViews();
            for (View view : present(getAllViews())) {
                if (!hideViews.contains(view)) {
                    creative.add(view);
                }
            }
        }
        return creative;
    }

    public void release() {
        released = true;
        hide();
    }

    /**
     * The ad's title in bold, then its description.
     */
    static CharSequence buildDescription(Context context, String title, String description) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(title)) {
            text.append(title);
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(description)) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(description);
        }
        return text;
    }

    private static List<View> present(List<View> views) {
        List<View> list = new ArrayList<>();
        for (View view : views) {
            if (view != null) {
                list.add(view);
            }
        }
        return list;
    }

    private static void setVisible(List<View> views, int visibility) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }
}
