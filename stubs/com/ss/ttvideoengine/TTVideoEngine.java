// Stand-in for outside code: the video engine (com.ss.ttvideoengine.TTVideoEngine), a plain stand-in
// that lets the project's code run. It keeps a real play state and reports it; it decodes nothing.
package com.ss.ttvideoengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import com.bytedance.sdk.dp.proguard.videosettings.SettingsManager;
import com.ss.ttvideoengine.log.VideoEventManager;
import com.ss.ttvideoengine.model.VideoInfo;
import com.ss.ttvideoengine.model.VideoModel;
import com.ss.ttvideoengine.net.TTVNetClient;
import com.ss.ttvideoengine.setting.EngineSettingModel;
import com.ss.ttvideoengine.utils.Error;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A video player without a decoder. It plays a {@link VideoModel} (or a direct URL, whose length is
 * unknown) on a clock: {@link #play} prepares if needed (prepare, then prepared with the video size
 * and load state), then reports the first render and the playing state; the position runs with
 * {@link SystemClock#uptimeMillis()} while playing and stops on {@link #pause}; {@link #seekTo} moves
 * it. A timer on the main looper ends playback at the model's duration: the engine then reports the
 * stopped state and completion, or, when looping, starts again from 0 without a completion, as a
 * media player does. Each played video is logged to {@link VideoEventManager} when the engine is
 * released or given another source. All callbacks come on the main thread.
 *
 * <p>The static half is the engine-wide set-up: app info, the data loader's settings, start and
 * preload tasks ({@link DataLoaderHelper}), and the resolution choice.
 */
public class TTVideoEngine {
    private static final String TAG = "TTVideoEngine";

    public static final int PLAYBACK_STATE_STOPPED = 0;
    public static final int PLAYBACK_STATE_PLAYING = 1;
    public static final int PLAYBACK_STATE_PAUSED = 2;
    public static final int PLAYBACK_STATE_ERROR = 3;

    public static final int LOAD_STATE_UNKNOWN = 0;
    public static final int LOAD_STATE_PLAYABLE = 1;
    public static final int LOAD_STATE_STALLED = 2;
    public static final int LOAD_STATE_ERROR = 3;

    /** Error code: play or prepare without a source. */
    public static final int ERROR_NO_SOURCE = -9990;
    /** Error code: the video model has no stream. */
    public static final int ERROR_NO_STREAM = -9991;

    private static final Map<String, Object> sAppInfo = new HashMap<>();
    private static volatile boolean sHttpDnsFirst;

    // ---- engine-wide set-up ----

    /**
     * Records the app's id, name, channel and version for the engine, and starts the engine's
     * settings: {@link EngineSettingModel} takes what the settings manager fetches for this app.
     */
    /** The stand-in engine's own version. */
    public static String getSDKVersion() {
        return "1.10.0.0-standin";
    }

    public static void setAppInfo(Context context, Map<String, Object> info) {
        synchronized (sAppInfo) {
            sAppInfo.clear();
            if (info != null) {
                sAppInfo.putAll(info);
            }
        }
        Log.i(TAG, "app info " + info);
        EngineSettingModel.getInstance();
        SettingsManager.scheduleInit();
    }

    /**
     * Data loader string setting; key 0 is the cache directory.
     */
    public static void setStringValue(int key, String value) {
        DataLoaderHelper.INSTANCE.setStringValue(key, value);
    }

    /**
     * Data loader int setting; key 1 is the maximum cache size in bytes.
     */
    public static void setIntValue(int key, int value) {
        DataLoaderHelper.INSTANCE.setIntValue(key, value);
    }

    /**
     * Starts the data loader.
     *
     * @throws IllegalStateException if no cache directory was set or it cannot be made
     */
    public static void startDataLoader(Context context) {
        DataLoaderHelper.INSTANCE.start(context);
    }

    public static void setHTTPDNSFirst(boolean first) {
        sHttpDnsFirst = first;
    }

    /**
     * Bytes of the model's stream at the chosen resolution (see {@link #findDefaultResolution}) held
     * in the data loader's cache.
     */
    public static long getCacheFileSize(VideoModel model, Resolution resolution) {
        VideoInfo info = model == null ? null : model.getVideoInfo(findDefaultResolution(model, resolution));
        if (info == null) {
            return 0;
        }
        return DataLoaderHelper.INSTANCE.cachedSize(cacheKey(model, info));
    }

    /**
     * Preloads the first {@code preloadSize} bytes of {@code url} under {@code key}.
     */
    public static void addTask(String key, String videoId, String url, long preloadSize) {
        DataLoaderHelper.INSTANCE.addTask(key, videoId, url, preloadSize, null);
    }

    /**
     * Preloads the item's model at its resolution (or the nearest the model has); the item's listener
     * is told the outcome.
     */
    public static void addTask(PreloaderVideoModelItem item) {
        IPreLoaderItemCallBackListener listener = item.getCallBackListener();
        VideoModel model = item.mVideoModel;
        VideoInfo info = model == null ? null : model.getVideoInfo(findDefaultResolution(model, item.mResolution));
        if (info == null) {
            DataLoaderHelper.INSTANCE.addTask(null, null, null, item.mPreloadSize, listener);
            return;
        }
        DataLoaderHelper.INSTANCE.addTask(cacheKey(model, info), model.getVideoRef().getVideoId(),
                info.getMainUrl(), item.mPreloadSize, listener);
    }

    /**
     * {@code expected} if the model has it; else the highest lower resolution it has; else the lowest
     * higher one; a model without streams gives {@code expected}.
     */
    public static Resolution findDefaultResolution(VideoModel model, Resolution expected) {
        if (model == null || expected == null || model.getVideoInfo(expected) != null) {
            return expected;
        }
        Resolution[] all = Resolution.values();
        for (int i = expected.ordinal() - 1; i >= 0; i--) {
            if (model.getVideoInfo(all[i]) != null) {
                return all[i];
            }
        }
        for (int i = expected.ordinal() + 1; i < all.length; i++) {
            if (model.getVideoInfo(all[i]) != null) {
                return all[i];
            }
        }
        return expected;
    }

    private static String cacheKey(VideoModel model, VideoInfo info) {
        String hash = info.getFileHash();
        if (hash != null && !hash.isEmpty()) {
            return hash;
        }
        return model.getVideoRef().getVideoId() + "_" + info.getResolution().name();
    }

    // ---- one player ----

    private final Context context;
    private final int type;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Integer> intOptions = new HashMap<>();

    private VideoEngineListener listener;
    private VideoModel videoModel;
    private String directUrl;
    private Resolution resolution = Resolution.Standard;
    private boolean looping;
    private String subTag;
    private TTVNetClient netClient;
    private Surface surface;

    private int playbackState = PLAYBACK_STATE_STOPPED;
    private int loadState = LOAD_STATE_UNKNOWN;
    /** Bumped on each new source and on release, so callbacks posted for an older one are dropped. */
    private int generation;
    private boolean preparing;
    private boolean prepared;
    private boolean playWhenPrepared;
    private boolean renderStarted;
    private boolean completed;
    private boolean released;
    private long durationMs;
    private int videoWidth;
    private int videoHeight;
    /** The position while not playing, or where the current playing stretch began. */
    private long positionMs;
    private long playStartUptime;
    private long watchedMs;
    private int loopCount;

    private final Runnable endTimer = new Runnable() {
        @Override
        public void run() {
            onEndTimer();
        }
    };

    /**
     * @param type the player kind; 0 is the engine's own player
     */
    public TTVideoEngine(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public void setVideoEngineListener(VideoEngineListener listener) {
        this.listener = listener;
    }

    public void setVideoModel(VideoModel model) {
        resetSource();
        this.videoModel = model;
    }

    /**
     * Plays a URL; its length is unknown without decoding, so it never completes by itself.
     */
    public void setDirectURL(String url) {
        resetSource();
        this.directUrl = url;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /**
     * The wanted resolution; the nearest the model has is played.
     */
    public void configResolution(Resolution resolution) {
        this.resolution = resolution;
        if (prepared && !released) {
            applyStreamSize(true);
        }
    }

    public void setIntOption(int key, int value) {
        intOptions.put(key, value);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setSubTag(String subTag) {
        this.subTag = subTag;
    }

    public void setNetworkClient(TTVNetClient client) {
        this.netClient = client;
    }

    /**
     * Prepares the source: reports prepare now, and prepared (with load state, video size and buffer)
     * on the next main-loop turn. Without a source, or with a model without streams, reports an error.
     */
    public void prepare() {
        if (released || prepared || preparing) {
            return;
        }
        final int gen = generation;
        if (videoModel == null && (directUrl == null || directUrl.isEmpty())) {
            postError(gen, ERROR_NO_SOURCE, "no video model or url set");
            return;
        }
        if (videoModel != null && (videoModel.getVideoRef() == null || videoModel.getVideoRef().getVideoInfoList().isEmpty())) {
            postError(gen, ERROR_NO_STREAM, "video model has no stream");
            return;
        }
        preparing = true;
        if (listener != null) {
            listener.onPrepare(this);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (gen == generation && preparing) {
                    finishPrepare();
                }
            }
        });
    }

    public void play() {
        if (released) {
            return;
        }
        if (!prepared) {
            playWhenPrepared = true;
            prepare();
            return;
        }
        startPlaying();
    }

    public void pause() {
        playWhenPrepared = false;
        if (released || playbackState != PLAYBACK_STATE_PLAYING) {
            return;
        }
        holdPosition();
        setPlaybackState(PLAYBACK_STATE_PAUSED);
    }

    public void stop() {
        playWhenPrepared = false;
        if (released) {
            return;
        }
        if (playbackState == PLAYBACK_STATE_PLAYING) {
            holdPosition();
        }
        positionMs = 0;
        completed = false;
        setPlaybackState(PLAYBACK_STATE_STOPPED);
    }

    /**
     * Moves to {@code msec}, kept within 0 and the duration; the listener is told on the next
     * main-loop turn. A released engine does not seek.
     */
    public void seekTo(int msec, final SeekCompletionListener seekListener) {
        final boolean ok = !released;
        if (ok) {
            long target = Math.max(0, msec);
            if (durationMs > 0) {
                target = Math.min(target, durationMs);
            }
            boolean playing = playbackState == PLAYBACK_STATE_PLAYING;
            if (playing) {
                holdPosition();
            }
            positionMs = target;
            completed = false;
            if (playing) {
                playStartUptime = SystemClock.uptimeMillis();
                scheduleEndTimer();
            }
        }
        if (seekListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    seekListener.onCompletion(ok);
                }
            });
        }
    }

    /**
     * The position in milliseconds.
     */
    public int getCurrentPlaybackTime() {
        return (int) currentPosition();
    }

    /**
     * The duration in milliseconds, known once prepared; 0 for a direct URL.
     */
    public int getDuration() {
        return (int) durationMs;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /**
     * Stops, logs the play event and lets go of the listener; the engine does nothing afterwards.
     */
    public void release() {
        if (released) {
            return;
        }
        if (playbackState == PLAYBACK_STATE_PLAYING) {
            holdPosition();
        }
        logPlayEvent();
        released = true;
        generation++;
        handler.removeCallbacksAndMessages(null);
        listener = null;
        surface = null;
        playbackState = PLAYBACK_STATE_STOPPED;
    }

    // ---- internals ----

    private void resetSource() {
        if (playbackState == PLAYBACK_STATE_PLAYING) {
            holdPosition();
        }
        logPlayEvent();
        generation++;
        handler.removeCallbacks(endTimer);
        videoModel = null;
        directUrl = null;
        preparing = false;
        prepared = false;
        playWhenPrepared = false;
        renderStarted = false;
        completed = false;
        positionMs = 0;
        durationMs = 0;
        videoWidth = 0;
        videoHeight = 0;
        loadState = LOAD_STATE_UNKNOWN;
        if (!released) {
            setPlaybackState(PLAYBACK_STATE_STOPPED);
        }
    }

    private void finishPrepare() {
        preparing = false;
        prepared = true;
        durationMs = videoModel != null ? videoModel.getVideoRef().getDurationMs() : 0;
        setLoadState(LOAD_STATE_PLAYABLE);
        applyStreamSize(false);
        if (listener != null) {
            // Nothing streams, so the whole video counts as buffered.
            listener.onBufferingUpdate(this, 100);
            listener.onPrepared(this);
        }
        if (playWhenPrepared && !released) {
            playWhenPrepared = false;
            startPlaying();
        }
    }

    private void applyStreamSize(boolean onlyIfChanged) {
        if (videoModel == null) {
            return;
        }
        VideoInfo info = videoModel.getVideoInfo(findDefaultResolution(videoModel, resolution));
        if (info == null) {
            return;
        }
        boolean changed = info.getWidth() != videoWidth || info.getHeight() != videoHeight;
        videoWidth = info.getWidth();
        videoHeight = info.getHeight();
        if ((changed || !onlyIfChanged) && videoWidth > 0 && videoHeight > 0 && listener != null) {
            listener.onVideoSizeChanged(this, videoWidth, videoHeight);
        }
    }

    private void startPlaying() {
        if (playbackState == PLAYBACK_STATE_PLAYING) {
            return;
        }
        if (completed || (durationMs > 0 && positionMs >= durationMs)) {
            positionMs = 0;
            completed = false;
        }
        playStartUptime = SystemClock.uptimeMillis();
        if (!renderStarted) {
            renderStarted = true;
            if (listener != null) {
                listener.onRenderStart(this);
            }
        }
        setPlaybackState(PLAYBACK_STATE_PLAYING);
        scheduleEndTimer();
    }

    private long currentPosition() {
        if (playbackState != PLAYBACK_STATE_PLAYING) {
            return positionMs;
        }
        long pos = positionMs + (SystemClock.uptimeMillis() - playStartUptime);
        return durationMs > 0 ? Math.min(pos, durationMs) : pos;
    }

    /**
     * Freezes the clock at the current position and counts the stretch as watched.
     */
    private void holdPosition() {
        long pos = currentPosition();
        watchedMs += Math.max(0, pos - positionMs);
        positionMs = pos;
        handler.removeCallbacks(endTimer);
    }

    private void scheduleEndTimer() {
        handler.removeCallbacks(endTimer);
        if (durationMs > 0) {
            handler.postDelayed(endTimer, Math.max(0, durationMs - currentPosition()));
        }
    }

    private void onEndTimer() {
        if (released || playbackState != PLAYBACK_STATE_PLAYING) {
            return;
        }
        long pos = positionMs + (SystemClock.uptimeMillis() - playStartUptime);
        if (pos < durationMs) {
            scheduleEndTimer();
            return;
        }
        watchedMs += durationMs - positionMs;
        if (looping) {
            loopCount++;
            positionMs = 0;
            playStartUptime = SystemClock.uptimeMillis();
            scheduleEndTimer();
            return;
        }
        positionMs = durationMs;
        completed = true;
        setPlaybackState(PLAYBACK_STATE_STOPPED);
        if (listener != null) {
            listener.onCompletion(this);
        }
    }

    private void postError(final int gen, final int code, final String description) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (gen != generation || released) {
                    return;
                }
                playWhenPrepared = false;
                setLoadState(LOAD_STATE_ERROR);
                setPlaybackState(PLAYBACK_STATE_ERROR);
                if (listener != null) {
                    listener.onError(new Error(Error.DOMAIN_PLAYER, code, description));
                }
            }
        });
    }

    private void setPlaybackState(int state) {
        if (playbackState == state) {
            return;
        }
        playbackState = state;
        if (listener != null) {
            listener.onPlaybackStateChanged(this, state);
        }
    }

    private void setLoadState(int state) {
        if (loadState == state) {
            return;
        }
        loadState = state;
        if (listener != null) {
            listener.onLoadStateChanged(this, state);
        }
    }

    /**
     * Logs one event for the source just played, if it was shown, and starts the count afresh.
     */
    private void logPlayEvent() {
        if (!renderStarted && watchedMs == 0) {
            return;
        }
        try {
            JSONObject event = new JSONObject();
            event.put("event_type", "av_play");
            event.put("sub_tag", subTag == null ? "" : subTag);
            event.put("vid", videoModel != null ? videoModel.getVideoRef().getVideoId() : "");
            event.put("url", directUrl == null ? "" : directUrl);
            event.put("resolution", findDefaultResolution(videoModel, resolution).name());
            event.put("duration", durationMs);
            event.put("watch_duration", watchedMs);
            event.put("loop_count", loopCount);
            event.put("finish", completed ? 1 : 0);
            VideoEventManager.instance.addEvent(event);
        } catch (JSONException e) {
            Log.e(TAG, "play event", e);
        }
        watchedMs = 0;
        loopCount = 0;
    }
}
