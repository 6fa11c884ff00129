/*
 * Detects the soft keyboard on every global layout pass by comparing a root view's visible window
 * frame with the full height of its root, and tells registered listeners when the keyboard appears
 * or disappears. The constructor registers the layout listener at once and re-registers it on each
 * attach, dropping it on detach. keyboardShown holds the last reported state, so each change is
 * reported once rather than on every layout pass.
 */
package com.bytedance.sdk.dp.proguard.comment;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.bytedance.pangle.transform.ZeusTransformUtils;

import java.util.LinkedList;
import java.util.List;

public class KeyboardHeightWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View rootView;
    private boolean keyboardShown;
    private int keyboardHeight;

    private final List<KeyboardListener> listeners = new LinkedList<>();

    /**
     * shown seeds the starting state, so passing true means the first notification can only be a
     * hide.
     */
    public KeyboardHeightWatcher(View rootView, boolean shown) {
        this.rootView = rootView;
        this.keyboardShown = shown;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Removing before adding keeps a single registration when the constructor already
                // registered on this same observer.
                v.getViewTreeObserver().removeOnGlobalLayoutListener(KeyboardHeightWatcher.this);
                v.getViewTreeObserver().addOnGlobalLayoutListener(KeyboardHeightWatcher.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(KeyboardHeightWatcher.this);
            }
        });
    }

    public KeyboardHeightWatcher(View rootView) {
        this(rootView, false);
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        // For example, a root 2340 px tall with a visible frame from 0 to 1400 gives a difference
        // of 940, which is reported as a keyboard 940 px high.
        int visibleHeight = rect.bottom - rect.top;
        int totalHeight = rootView.getRootView().getHeight();
        int heightDiff = totalHeight - visibleHeight;
        // A hidden area taller than 500 px is taken as the soft keyboard
        if (!keyboardShown && heightDiff > 500) {
            // A difference of exactly 500 matches neither branch, so the current state is kept.
            keyboardShown = true;
            notifyShown(heightDiff);
        } else if (keyboardShown && heightDiff < 500) {
            keyboardShown = false;
            notifyHidden();
        }
    }

    /**
     * Listeners are called in the order they were added, and a listener added twice is notified
     * twice.
     */
    public void addListener(KeyboardListener listener) {
        KeyboardListener wrapped = (KeyboardListener) ZeusTransformUtils.wrapperContextForParams(listener,
                KeyboardListener.class, "com.byted.dpsdksp");
        listeners.add(wrapped);
    }

    /**
     * keyboardHeight keeps the last height reported as shown. Entries that come back null are
     * skipped.
     */
    private void notifyShown(int height) {
        keyboardHeight = height;
        for (Object obj : listeners) {
            KeyboardListener listener = (KeyboardListener) ZeusTransformUtils.preCheckCast(obj, KeyboardListener.class,
                    "com.byted.dpsdksp");
            if (listener != null) listener.onShown(height);
        }
    }

    private void notifyHidden() {
        for (Object obj : listeners) {
            KeyboardListener listener = (KeyboardListener) ZeusTransformUtils.preCheckCast(obj, KeyboardListener.class,
                    "com.byted.dpsdksp");
            if (listener != null) listener.onHidden();
        }
    }

    public interface KeyboardListener {

        void onShown(int height);

        void onHidden();

    }

}
