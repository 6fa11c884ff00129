package com.bytedance.sdk.dp.core;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.dp.IDPGridListener;
import com.bytedance.sdk.dp.IDPNewsListener;

/**
 * Where the luck (reward) feature hooks into the content pages: the listener that hears the news
 * detail pages' reading and playing events (enter, loading over, scroll, exit, video play, pause,
 * continue, completion, over). It stays null while no luck feature is attached, and the pages then
 * report to the widget's own listener only.
 */
public class LuckInfo {

    public static volatile IDPNewsListener sNewsListener;

    /**
     * The attached luck feature; null while none is attached, and the pages then ask their ad
     * slots for no luck ads.
     */
    public static volatile Callback sCallback;

    /**
     * Hears the grid's item clicks for the luck feature; null while none is attached.
     */
    public static volatile IDPGridListener sGridListener;

    private LuckInfo() {
    }

    /**
     * The luck view a page places over its content in a scene ({@code DPLuck.SCENE_*}): the
     * attached feature's view, or a hidden empty view while none is attached or it has none for
     * the scene.
     */
    public static View createLuckView(Context context, int scene) {
        Callback callback = sCallback;
        View view = callback == null ? null : callback.createLuckView(context, scene);
        if (view == null) {
            view = new View(context);
            view.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * What an attached luck feature gives the pages.
     */
    public interface Callback {
        View createLuckView(Context context, int scene);
    }
}
