/*
 * Wraps one video engine behind the VodController interface and relays the engine's callbacks to a
 * single PlayerListener. The engine's playback-state reports drive both the progress loop and the
 * watched-time total. Entering the playing state opens a timed span and starts a main-thread tick.
 * Leaving that state adds the span to the total and stops the tick. Setting a new source resets
 * these counters; after release, start does nothing and isPlaying reports false.
 */
package com.bytedance.sdk.dp.proguard.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.bytedance.sdk.dp.host.vod.DPVodManager;
import com.bytedance.sdk.dp.host.vod.PlayerListener;
import com.bytedance.sdk.dp.host.vod.VodController;
import com.bytedance.sdk.dp.utils.LG;
import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.VideoEngineListener;
import com.ss.ttvideoengine.model.VideoModel;
import com.ss.ttvideoengine.utils.Error;

/**
 * A video player over one engine made by {@link DPVodManager#createEngine()}: it passes the
 * engine's reports on to the {@link PlayerListener} (loading stalls as info 701, playable again as
 * 702) and, while playing, the position every {@value #PROGRESS_INTERVAL} ms. It also counts the
 * time actually played since the source was set.
 */
class VodControllerImpl implements VodController, VideoEngineListener {

    private static final String TAG = "VodControllerImpl";
    private static final long PROGRESS_INTERVAL = 250;

    private final TTVideoEngine engine;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerListener listener;
    private int bufferPercentage;
    private long watchedMs;
    /**
     * Uptime at which the current playing span began, or -1 when no span is open; only the
     * playback-state callback opens or closes a span.
     */
    private long playStartUptime = -1;
    private boolean released;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (listener != null && isPlaying()) {
                listener.onProgress(getCurrentPosition());
            }
            // Rescheduling does not depend on the listener, so a listener set during playback
            // still gets ticks; once playback leaves the playing state the loop ends on its next
            // run.
            if (isPlaying()) {
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    VodControllerImpl(Context context) {
        engine = DPVodManager.createEngine();
        engine.setVideoEngineListener(this);
    }

    @Override
    public void setVideoModel(VideoModel model) {
        resetCounters();
        engine.setVideoModel(model);
    }

    @Override
    public void setUrl(String url, String key) {
        resetCounters();
        engine.setDirectURL(url);
    }

    /**
     * A span still open from the previous source is discarded rather than added, so watched time
     * restarts from zero for the new source.
     */
    private void resetCounters() {
        watchedMs = 0;
        playStartUptime = -1;
        bufferPercentage = 0;
        // Stops progress reports for the old source until the engine next reports the playing
        // state.
        handler.removeCallbacks(progressTick);
    }

    @Override
    public void setSurface(Surface surface) {
        engine.setSurface(surface);
    }

    @Override
    public void setLooping(boolean looping) {
        engine.setLooping(looping);
    }

    @Override
    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        if (!released) {
            engine.play();
        }
    }

    @Override
    public void pause() {
        engine.pause();
    }

    @Override
    public void stop() {
        engine.stop();
    }

    @Override
    public void seekTo(long position) {
        // The position is narrowed to int, so it must fit in an int of milliseconds.
        engine.seekTo((int) position, null);
    }

    @Override
    public void release() {
        // The tick is removed before the engine is released, and the released flag makes isPlaying
        // false, so a tick already running does not query the released engine.
        released = true;
        handler.removeCallbacks(progressTick);
        engine.release();
        listener = null;
    }

    @Override
    public boolean isPlaying() {
        return !released && engine.getPlaybackState() == TTVideoEngine.PLAYBACK_STATE_PLAYING;
    }

    @Override
    public long getDuration() {
        return engine.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return engine.getCurrentPlaybackTime();
    }

    @Override
    public int getBufferedPercentage() {
        return bufferPercentage;
    }

    @Override
    public long getWatchedDuration() {
        // Adds the open span, if any, to the closed spans: with watchedMs 4000 and a span begun at
        // uptime 10000, a call at uptime 12500 gives 4000 + 2500 = 6500.
        return watchedMs + (playStartUptime >= 0 ? SystemClock.uptimeMillis() - playStartUptime : 0);
    }

    @Override
    public void onPlaybackStateChanged(TTVideoEngine engine, int playbackState) {
        if (playbackState == TTVideoEngine.PLAYBACK_STATE_PLAYING) {
            playStartUptime = SystemClock.uptimeMillis();
            // Removing first keeps a repeated playing report from starting a second tick loop.
            handler.removeCallbacks(progressTick);
            handler.post(progressTick);
        } else {
            // The guard keeps two non-playing reports in a row, such as paused then stopped, from
            // counting the same span twice.
            if (playStartUptime >= 0) {
                watchedMs += SystemClock.uptimeMillis() - playStartUptime;
                playStartUptime = -1;
            }
            handler.removeCallbacks(progressTick);
        }
    }

    @Override
    public void onLoadStateChanged(TTVideoEngine engine, int loadState) {
        if (listener == null) {
            return;
        }
        if (loadState == TTVideoEngine.LOAD_STATE_STALLED) {
            // Stalls are reported as info 701 and recovery as 702; other load states are not
            // passed on.
            listener.onInfo(701, 0);
        } else if (loadState == TTVideoEngine.LOAD_STATE_PLAYABLE) {
            listener.onInfo(702, 0);
        }
    }

    @Override
    public void onVideoSizeChanged(TTVideoEngine engine, int width, int height) {
        if (listener != null) {
            listener.onVideoSizeChanged(width, height);
        }
    }

    @Override
    public void onBufferingUpdate(TTVideoEngine engine, int percent) {
        bufferPercentage = percent;
    }

    @Override
    public void onPrepare(TTVideoEngine engine) {
    }

    @Override
    public void onPrepared(TTVideoEngine engine) {
        if (listener != null) {
            listener.onPrepared();
        }
    }

    @Override
    public void onRenderStart(TTVideoEngine engine) {
        if (listener != null) {
            listener.onRenderStart();
        }
    }

    @Override
    public void onCompletion(TTVideoEngine engine) {
        if (listener != null) {
            // The tick has stopped by now, so the duration is sent as a last position to move the
            // progress to the end before completion.
            listener.onProgress(getDuration());
            listener.onCompletion();
        }
    }

    @Override
    public void onError(Error error) {
        LG.d(TAG, "play error: " + error);
        if (listener != null) {
            listener.onError(error.code, error.description, null);
        }
    }
}
