/*
 * Sets up the TTVideoEngine player SDK once per process and offers static helpers that create
 * engines, turn feed items into a VideoModel, read cache size and queue preloads. The static block
 * registers the SDK environment when the class loads. initVideo then applies app info, disk cache
 * settings and an event listener under a class-wide lock. The helpers that create an engine or
 * queue a task call initVideo first, so callers need no set-up order of their own.
 */
package com.bytedance.sdk.dp.host.vod;

import android.content.Context;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.core.DevInfo;
import com.bytedance.sdk.dp.proguard.video.VideoService;
import com.bytedance.sdk.dp.proguard.player.DefaultNetworkClient;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.model.VideoRefInfo;
import com.bytedance.sdk.dp.proguard.model.VideoUrlInfo;
import com.bytedance.sdk.dp.utils.CacheDirUtils;
import com.bytedance.sdk.dp.utils.DebugInfo;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.TimeUtils;
import com.pandora.common.env.Env;
import com.ss.ttvideoengine.PreloaderVideoModelItem;
import com.ss.ttvideoengine.Resolution;
import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.log.VideoEventListener;
import com.ss.ttvideoengine.log.VideoEventManager;
import com.ss.ttvideoengine.model.VideoModel;
import com.ss.ttvideoengine.model.VideoRef;
import com.ss.ttvideoengine.utils.TTVideoEngineLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class DPVodManager implements VideoService {

    static {
        initSdkEnv();
    }


    /**
     * volatile, so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile DPVodManager sInstance;
    /**
     * Static and set only at the end of a full initVideo pass, so it guards the process-wide
     * engine set-up whichever instance makes the call.
     */
    private static AtomicBoolean sInitialized = new AtomicBoolean(false);

    public static DPVodManager getInstance() {
        if (sInstance == null) {
            synchronized (DPVodManager.class) {
                if (sInstance == null) {
                    sInstance = new DPVodManager();
                }
            }
        }
        return sInstance;
    }

    public DPVodManager() {

    }

    @Override
    public void initVideo() {
        // Fast path without the lock. The check is repeated inside the lock because another thread
        // may finish set-up in between.
        if (sInitialized.get()) {
            return;
        }

        synchronized (DPVodManager.class) {
            if (sInitialized.get()) {
                return;
            }

            if (DevInfo.sIsDebug) {
                TTVideoEngineLog.turnOn(1, 1);
            }
            // app基础数据
            try {
                Map<String, Object> infoMap = new HashMap<>();
                // Integer.valueOf throws for an id outside int range, for example one above
                // 2147483647. The catch then logs it and skips setAppInfo, and the cache steps
                // below still run.
                infoMap.put("appid", Integer.valueOf(DevInfo.sAppId));
                infoMap.put("appname", TimeUtils.getAppName());
                infoMap.put("appchannel", "default_channel");
                infoMap.put("appversion", TimeUtils.getAppVersion());
                TTVideoEngine.setAppInfo(InnerManager.getContext(), infoMap);
            } catch (Throwable e) {
                LG.e("DPVodManager", "DPVod init error1: ", e);
            }

            try {
                // 设置磁盘缓存路径
                TTVideoEngine.setStringValue(0, CacheDirUtils.getVideoCacheDir(InnerManager.getContext()).getAbsolutePath());
                // 200 * 1024 * 1024 = 209,715,200, well within int range.
                int max_cache_size = 200 * 1024 * 1024;
                TTVideoEngine.setIntValue(1, max_cache_size);
                TTVideoEngine.setIntValue(3, 151000);
                TTVideoEngine.setIntValue(2, 151000);
                // 启动缓存模块
                TTVideoEngine.startDataLoader(InnerManager.getContext());
            } catch (Throwable e) {
                LG.e("DPVodManager", "DPVod init error2", e);
            }

            // On each onEvent the listener drains the whole event queue and drops the popped
            // events; onEventV2 ignores its payload.
            VideoEventManager.instance.setListener(new VideoEventListener() {
                @Override
                public void onEvent() {
                    VideoEventManager.instance.popAllEvents();
                }

                @Override
                public void onEventV2(String events) {
                }
            });
            // The flag is set even if either try block above failed, because those errors are only
            // logged. A partial set-up is therefore never retried.
            sInitialized.set(true);
        }
        LG.d("DPVodManager", "DPVod init success");
    }

    /**
     * Registers the application context, a handler that only logs uncaught exceptions, the app id
     * and name, a fixed region and empty license locations with the SDK environment.
     */
    public static void initSdkEnv() {
        Env.setupSDKEnv(new Env.SdkContextEnv() {
            @Override
            public Context getApplicationContext() {
                return InnerManager.getContext();
            }

            @Override
            public Thread.UncaughtExceptionHandler getUncaughtExceptionHandler() {
                return new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread t, Throwable e) {
                        LG.e("InitPlayerTool", "error:", e);
                    }
                };
            }

            @Override
            public String getAppID() {
                // Rejects an id that does not parse as a long, such as "abc" or null, with an
                // IllegalArgumentException that carries DebugInfo. A numeric id is returned
                // unchanged.
                String s = DevInfo.sAppId;
                try {
                    Long.parseLong(s);
                } catch (NumberFormatException e) {
                    String msg = "DPVodManager: AppId parsing failed, AppId = " + s + "\n" + DebugInfo.collect();
                    throw new IllegalArgumentException(msg);
                }
                return DevInfo.sAppId;
            }

            @Override
            public String getAppName() {
                return TimeUtils.getAppName();
            }

            @Override
            public String getAppRegion() {
                return "china";
            }

            @Override
            public String getLicenseDir() {
                return "";
            }

            @Override
            public String getLicenseFileName() {
                return "";
            }
        });
    }

    /**
     * Makes sure global set-up has run, then builds a new engine at SuperHigh resolution with
     * looping on, DefaultNetworkClient and the sub tag feedcoop. The integer options are passed
     * through as given.
     */
    public static TTVideoEngine createEngine() {
        getInstance().initVideo();

        TTVideoEngine engine = new TTVideoEngine(InnerManager.getContext(), 0);
        engine.configResolution(Resolution.SuperHigh);
        engine.setIntOption(4, 2);
        engine.setIntOption(7, 1);
        engine.setIntOption(216, 1);

        engine.setIntOption(204, 1);
        engine.setLooping(true);

        engine.setIntOption(160, 1);
        engine.setIntOption(21, 1);
        engine.setNetworkClient(new DefaultNetworkClient());
        engine.setSubTag("feedcoop");
        return engine;
    }

    /**
     * Returns null when the item has no ref info. data itself must not be null, because it is
     * dereferenced outside any catch.
     */
    public static VideoModel toVideoModel(FeedItem data) {
        if (data.getVideoRefInfo() != null) {
            return toVideoModel(data.getVideoRefInfo());
        }
        return null;
    }

    /**
     * Parses the ref JSON into a VideoRef and wraps it in a VideoModel. Any failure, including a
     * null videoRef, is logged at debug level and yields null.
     */
    public static VideoModel toVideoModel(VideoRefInfo videoRef) {
        try {
            VideoRef ref = new VideoRef();
            ref.extractFields(videoRef.getVideoRefJson());
            VideoModel model = new VideoModel();
            model.setVideoRef(ref);
            return model;
        } catch (Throwable e) {
            LG.d("DPVodManager", "convert2VM error: ", e);
        }
        return null;
    }

    /**
     * Returns 0 for null data, missing ref info, a failed conversion or any thrown error.
     * Otherwise it returns the engine's cached size for the SuperHigh resolution.
     */
    public static long getCacheFileSize(FeedItem data) {
        try {
            if (data != null && data.getVideoRefInfo() != null) {
                VideoModel model = toVideoModel(data);
                if (model == null) {
                    return 0;
                }
                return TTVideoEngine.getCacheFileSize(model, Resolution.SuperHigh);
            }
        } catch (Throwable e) {

        }
        return 0;
    }

    /**
     * Makes sure the engine is set up before the task is forwarded.
     */
    public static void addTask(String key, String url, String videoId, long size) {
        getInstance().initVideo();
        TTVideoEngine.addTask(key, url, videoId, size);
    }

    /**
     * Reports results of the ref-info preload path only. PreloadItemListener sends both failures
     * and cancellations to onPreloadFailed, and onPreloadSuccess can receive a null key, id and
     * file.
     */
    public interface PreloadCallback {
        void onPreloadSuccess(FeedItem data, String key, String videoId, String file);

        void onPreloadFailed(FeedItem data);
    }

    public static void preload(final FeedItem data, long preloadSize) {
        preload(data, preloadSize, null);
    }

    public static void preload(final FeedItem data, long preloadSize, PreloadCallback callback) {
        // The callback is replaced by the ZeusTransformUtils result before anything else, so the
        // listener gets that returned value.
        callback = (PreloadCallback) ZeusTransformUtils.wrapperContextForParams(callback, PreloadCallback.class, "com.byted.dpsdksp");

        // Null data or a size of zero or less queues nothing and never reaches initVideo.
        if (data == null || preloadSize <= 0) {
            return;
        }
        getInstance().initVideo();
        try {
            // The URL model takes precedence over ref info. On this path only the first URL is
            // queued and the callback is never called.
            if (data.getVideoUrlModel() != null) {
                // An empty URL list throws here, and the catch below drops the error silently.
                VideoUrlInfo videoUrl = (VideoUrlInfo) ZeusTransformUtils.preCheckCast(data.getVideoUrlModel().getUrlList().get(0), VideoUrlInfo.class, "com.byted.dpsdksp");
                TTVideoEngine.addTask(videoUrl.getKey(), data.getVideoId(), videoUrl.getUrl(), preloadSize);
            } else if (data.getVideoRefInfo() != null) {
                VideoModel model = toVideoModel(data);
                if (model == null) {
                    return;
                }
                // The listener keeps the item so it can change the item's resolution once the
                // engine reports the fetched model.
                PreloaderVideoModelItem item = new PreloaderVideoModelItem(model, Resolution.SuperHigh, preloadSize, false);
                PreloadItemListener listener = new PreloadItemListener(item, callback, data);
                item.setCallBackListener(listener);
                TTVideoEngine.addTask(item);
            }
        } catch (Throwable e) {

        }
    }
}
