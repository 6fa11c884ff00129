package com.bytedance.sdk.dp.host.vod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.dp.proguard.layout.VodControllerFactory;
import com.bytedance.sdk.dp.proguard.player.PlayerConfig;
import com.bytedance.sdk.dp.proguard.player.PlayerEvent;
import com.bytedance.sdk.dp.proguard.player.StateEvent;
import com.ss.ttvideoengine.model.VideoModel;

/**
 * A video player view: the video's surface with layers stacked above it (progress, controls,
 * error and replay), over one player ({@link VodController}). The owner sets the source
 * ({@link #setUrl(VideoModel)} for play info, {@link #setUrl(String, String)} for a plain URL),
 * starts, pauses and releases it, and hears the player through {@link #setVideoListener} (a
 * {@link VideoListener} also hears a pause while playing and the play on after it) and the
 * layers' events through {@link #setLayerListener}; the layers hear the same and may drive the
 * player. A tap on the video tells the layers (state event 13).
 */
public class DPPlayerView extends FrameLayout implements PlayerControl {

    private VodController controller;
    private TextureRenderView renderView;
    private boolean released;
    private final LayerContainer layerContainer;
    private final PlayerConfig config = new PlayerConfig();
    private PlayerListener videoListener;
    private PlayerLayerListener layerListener;
    private boolean pausedWhilePlaying;
    private Boolean looping;

    private final PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onPrepared() {
            layerContainer.onPrepared();
            if (videoListener != null) {
                videoListener.onPrepared();
            }
        }

        @Override
        public void onRenderStart() {
            layerContainer.onStart();
            if (videoListener != null) {
                videoListener.onRenderStart();
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            renderView.setSize(width, height);
            layerContainer.onVideoSizeChanged(width, height);
            if (videoListener != null) {
                videoListener.onVideoSizeChanged(width, height);
            }
        }

        @Override
        public void onError(int code, String message, Throwable error) {
            layerContainer.onError(code, message, error);
            if (videoListener != null) {
                videoListener.onError(code, message, error);
            }
        }

        @Override
        public void onCompletion() {
            layerContainer.onCompletion();
            if (videoListener != null) {
                videoListener.onCompletion();
            }
        }

        @Override
        public void onInfo(int what, int extra) {
            if (videoListener != null) {
                videoListener.onInfo(what, extra);
            }
        }

        @Override
        public void onProgress(long progress) {
            layerContainer.onBufferUpdate(getBufferedPercentage(), 100);
            layerContainer.onProgress(progress);
            if (videoListener != null) {
                videoListener.onProgress(progress);
            }
        }
    };

    public DPPlayerView(Context context) {
        this(context, null);
    }

    public DPPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = VodControllerFactory.create(context);
        renderView = new TextureRenderView(context, controller);
        renderView.setPlayerListener(playerListener);
        addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        layerContainer = new LayerContainer(context);
        layerContainer.bind(this, config);
        addView(layerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        layerContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEvent(StateEvent.obtain(13));
            }
        });
    }

    public void setVideoListener(PlayerListener listener) {
        this.videoListener = listener;
    }

    /**
     * The owner's listener of the events the layers send.
     */
    public void setLayerListener(PlayerLayerListener listener) {
        this.layerListener = listener;
    }

    /**
     * Whether the video starts again when it ends instead of completing (default true).
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
        config.setLooping(looping);
        controller.setLooping(looping);
    }

    /**
     * Plays the video of the play info; nothing changes for null.
     */
    public void setUrl(VideoModel model) {
        if (model != null) {
            controller.setVideoModel(model);
        }
    }

    /**
     * Plays the video at the URL (its length is unknown, so it does not complete by itself).
     */
    public void setUrl(String url, String key) {
        controller.setUrl(url, key);
    }

    /**
     * Adds a layer above the ones added before; it is bound to this player.
     */
    public void addLayer(Layer layer) {
        layerContainer.addLayer(layer);
    }

    @Override
    public void start() {
        controller.start();
        if (pausedWhilePlaying) {
            pausedWhilePlaying = false;
            reportStatus(VideoListener.STATUS_PLAYING);
        }
    }

    @Override
    public void pause() {
        boolean playing = isPlaying();
        controller.pause();
        if (playing) {
            pausedWhilePlaying = true;
            reportStatus(VideoListener.STATUS_PAUSED);
        }
    }

    /** Tells a {@link VideoListener} that the player was paused while playing, or plays on. */
    private void reportStatus(int status) {
        if (videoListener instanceof VideoListener) {
            ((VideoListener) videoListener).onStatusChanged(status, (int) getCurrentPosition());
        }
    }

    /**
     * Stops at the start; the next start plays from the beginning.
     */
    public void stop() {
        pausedWhilePlaying = false;
        controller.stop();
    }

    /**
     * Lets go of the player; the view plays nothing afterwards.
     */
    public void release() {
        videoListener = null;
        released = true;
        controller.release();
    }

    /**
     * Readies the view for another video: stops the one it plays, or, after {@link #release()},
     * gives it a new player.
     */
    public void resetPlayer() {
        pausedWhilePlaying = false;
        if (!released) {
            controller.stop();
            return;
        }
        released = false;
        removeView(renderView);
        controller = VodControllerFactory.create(getContext());
        if (looping != null) {
            controller.setLooping(looping);
        }
        renderView = new TextureRenderView(getContext(), controller);
        renderView.setPlayerListener(playerListener);
        addView(renderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void togglePlay() {
        if (isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    @Override
    public boolean isPlaying() {
        return controller.isPlaying();
    }

    @Override
    public void seekTo(long position) {
        controller.seekTo(position);
    }

    @Override
    public long getDuration() {
        return controller.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return controller.getCurrentPosition();
    }

    @Override
    public int getBufferedPercentage() {
        return controller.getBufferedPercentage();
    }

    /**
     * Milliseconds of video actually played since the source was set.
     */
    public long getWatchedDuration() {
        return controller.getWatchedDuration();
    }

    /**
     * Passes the event to every layer and to the owner's layer listener.
     */
    @Override
    public void sendEvent(PlayerEvent event) {
        if (event != null) {
            layerContainer.onEvent(event);
            if (layerListener != null) {
                layerListener.onLayerEvent(event);
            }
        }
    }
}
