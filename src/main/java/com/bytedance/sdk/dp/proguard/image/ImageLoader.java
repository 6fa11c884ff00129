package com.bytedance.sdk.dp.proguard.image;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * Entry point for loading images into views, over Picasso: {@code ImageLoader.with(context)
 * .load(url)} starts an {@link ImageRequest}. All loaders share Picasso's process-wide instance,
 * its memory cache and its request threads.
 */
public final class ImageLoader {

    private static volatile ImageLoader instance;

    private final Picasso picasso;

    private ImageLoader(Picasso picasso) {
        this.picasso = picasso;
    }

    public static ImageLoader with(Context context) {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader(Picasso.with(context.getApplicationContext()));
                }
            }
        }
        return instance;
    }

    /**
     * Starts a request for an http(s), file or content url. A null url loads nothing and shows the
     * placeholder only.
     */
    public ImageRequest load(String url) {
        return new ImageRequest(picasso.load(url));
    }

    Picasso getPicasso() {
        return picasso;
    }
}
