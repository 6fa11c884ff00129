/*
 * Shows a player's video on a TextureView and keeps its shape. When the texture appears it wraps
 * it in a Surface and passes it to the controller; when the texture goes away it clears the
 * controller's surface and releases it. setSize stores the video size, and onMeasure uses it to
 * fit the view inside the space its parent offers.
 */
package com.bytedance.sdk.dp.host.vod;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

/**
 * The surface a player view's video is drawn on: hands its surface to the player while it exists,
 * and measures itself to the video's aspect ratio inside the space it is given (letterboxed).
 */
class TextureRenderView extends TextureView implements VodRenderer, TextureView.SurfaceTextureListener {

    private final VodController controller;
    private Surface surface;
    private int videoWidth;
    private int videoHeight;

    TextureRenderView(Context context, VodController controller) {
        super(context);
        this.controller = controller;
        setSurfaceTextureListener(this);
    }

    @Override
    public android.view.View getView() {
        return this;
    }

    @Override
    public void setSize(int videoWidth, int videoHeight) {
        // Skips layout when the same size arrives again, so repeated size reports do not trigger a
        // new layout pass each time.
        if (videoWidth == this.videoWidth && videoHeight == this.videoHeight) {
            return;
        }
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        requestLayout();
    }

    /**
     * Attaches the listener to the player drawing on this surface.
     */
    @Override
    public void setPlayerListener(PlayerListener listener) {
        controller.setPlayerListener(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize gives the parent's size for an AT_MOST or EXACTLY spec and the video size
        // for an UNSPECIFIED one.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            // The products are taken as long so they cannot overflow int. Example: a 1920x1080
            // video in a 1000x1000 space gives 1920000 > 1080000, so the view is too tall; height
            // becomes 1000*1080/1920 = 562 and width stays 1000.
            if ((long) videoWidth * height > (long) width * videoHeight) {
                height = (int) ((long) width * videoHeight / videoWidth);
            } else {
                width = (int) ((long) height * videoWidth / videoHeight);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        controller.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The controller's surface is cleared before the Surface is released, so the player never
        // holds a released surface. Returning true lets the TextureView release the SurfaceTexture
        // itself.
        controller.setSurface(null);
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
