package com.bytedance.sdk.dp.proguard.image;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Pauses and resumes image loading, e.g. while a list is flung. It acts on every tag given to an
 * {@link ImageRequest} so far: paused requests wait and go on when resumed.
 */
public final class ImageLoadController {

    private static final Set<Object> TAGS = new CopyOnWriteArraySet<>();

    private ImageLoadController() {
    }

    static void track(Object tag) {
        if (tag != null) {
            TAGS.add(tag);
        }
    }

    public static void pause(Context context) {
        for (Object tag : TAGS) {
            ImageLoader.with(context).getPicasso().pauseTag(tag);
        }
    }

    public static void resume(Context context) {
        for (Object tag : TAGS) {
            ImageLoader.with(context).getPicasso().resumeTag(tag);
        }
    }
}
