package com.bytedance.sdk.dp.core;

import com.bytedance.sdk.dp.IDPNewsListener;

/**
 * Where the luck (reward) feature hooks into the content pages: the listener that hears the news
 * detail pages' reading and playing events (enter, loading over, scroll, exit, video play, pause,
 * continue, completion, over). It stays null while no luck feature is attached, and the pages then
 * report to the widget's own listener only.
 */
public class LuckInfo {

    public static volatile IDPNewsListener sNewsListener;

    private LuckInfo() {
    }
}
