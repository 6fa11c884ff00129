package com.bytedance.sdk.dp.proguard.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.squareup.picasso.RequestCreator;

/**
 * One image load being set up, made by {@link ImageLoader#load}: size, scaling, bitmap config,
 * placeholder, tag and circle crop are set in a chain and {@link #into(ImageView)} starts it.
 * Picasso's rules apply: {@code centerCrop}/{@code centerInside} need {@code resize} or
 * {@code fit}, and {@code fit} cannot be combined with {@code resize}.
 */
public class ImageRequest {

    private final RequestCreator creator;

    ImageRequest(RequestCreator creator) {
        this.creator = creator;
    }

    /**
     * Groups the request under a tag, so {@link ImageLoadController} can pause and resume it.
     */
    public ImageRequest tag(Object tag) {
        ImageLoadController.track(tag);
        creator.tag(tag);
        return this;
    }

    public ImageRequest config(Bitmap.Config config) {
        creator.config(config);
        return this;
    }

    /**
     * Decodes the image to this size in pixels.
     */
    public ImageRequest resize(int width, int height) {
        creator.resize(width, height);
        return this;
    }

    /**
     * Decodes the image to the size of the target view once it is laid out.
     */
    public ImageRequest fit() {
        creator.fit();
        return this;
    }

    public ImageRequest placeholder(int resId) {
        creator.placeholder(resId);
        return this;
    }

    public ImageRequest centerCrop() {
        creator.centerCrop();
        return this;
    }

    public ImageRequest centerInside() {
        creator.centerInside();
        return this;
    }

    /**
     * Crops the image to a circle of the smaller side.
     */
    public ImageRequest circleCrop() {
        creator.transform(new CircleTransformation());
        return this;
    }

    /**
     * Ends the chain; the request is started by {@link #into(ImageView)}.
     */
    public ImageRequest build() {
        return this;
    }

    public void into(ImageView view) {
        creator.into(view);
    }
}
