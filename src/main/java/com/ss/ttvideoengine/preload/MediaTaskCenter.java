/*
 * Keeps process-wide lookup tables for preloading: tasks, medias and load-progress records, each
 * in its own ConcurrentHashMap keyed by string. The single instance is reached through center()
 * and created by a holder class. Each put ignores an empty key or a null value and logs an error,
 * each get returns null for an empty key, and removing an absent key does nothing. The three maps
 * never affect one another, so removing a media leaves its task and progress entries in place.
 */
package com.ss.ttvideoengine.preload;

import android.text.TextUtils;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.vcloud.preload.IMediaLoadMedia;
import com.bytedance.vcloud.preload.MediaLoadTask;
import com.ss.ttvideoengine.DataLoaderHelper;
import com.ss.ttvideoengine.utils.TTVideoEngineLog;

import java.util.concurrent.ConcurrentHashMap;

public class MediaTaskCenter {
    private static final String TAG = "MediaTaskCenter";
    private ConcurrentHashMap<String, MediaLoadTask> mMediaTasks = null;
    private ConcurrentHashMap<String, IMediaLoadMedia> mMedias = null;
    private ConcurrentHashMap<String, DataLoaderHelper.DataLoaderTaskLoadProgress> mLoadProgress = null;

    public static MediaTaskCenter center() {
        return SingleBuilder.center;
    }

    private MediaTaskCenter() {
        mMediaTasks = new ConcurrentHashMap<>();
        mMedias = new ConcurrentHashMap<>();
        mLoadProgress = new ConcurrentHashMap<>();
    }

    public int taskSize() {
        return mMediaTasks.size();
    }

    public int mediaSize() {
        return mMedias.size();
    }

    /**
     * The null check matters because ConcurrentHashMap rejects null values with
     * NullPointerException.
     */
    public void put(String key, MediaLoadTask task) {
        if (TextUtils.isEmpty(key) || task == null) {
            TTVideoEngineLog.e(TAG, "param is invalid");
            return;
        }
        mMediaTasks.put(key, task);
    }

    public MediaLoadTask get(String key) {
        if (TextUtils.isEmpty(key)) {
            TTVideoEngineLog.e(TAG, "[preload] get, param is invalid key is null");
            return null;
        }
        return (MediaLoadTask) ZeusTransformUtils.preCheckCast(
            mMediaTasks.get(key), MediaLoadTask.class,
            "com.byted.dpsdksp");
    }

    public void remove(String key) {
        if (TextUtils.isEmpty(key)) {
            TTVideoEngineLog.e(TAG, "[preload] remove, param is invalid key is null");
            return;
        }
        mMediaTasks.remove(key);
    }

    /**
     * The media is wrapped before the null check, so the check applies to the wrapped result,
     * which is what gets stored.
     */
    public void put(String key, IMediaLoadMedia media) {
        IMediaLoadMedia tempMedia = (IMediaLoadMedia) ZeusTransformUtils.wrapperContextForParams(
            media, IMediaLoadMedia.class,
            "com.byted.dpsdksp");
        if (TextUtils.isEmpty(key) || tempMedia == null) {
            TTVideoEngineLog.e(TAG, "[preload] param is invalid");
            return;
        }
        mMedias.put(key, tempMedia);
    }

    public IMediaLoadMedia getMedia(String key) {
        if (TextUtils.isEmpty(key)) {
            TTVideoEngineLog.e(TAG, "[preload] get, param is invalid key is null");
            return null;
        }
        return (IMediaLoadMedia) ZeusTransformUtils.preCheckCast(
            mMedias.get(key), IMediaLoadMedia.class,
            "com.byted.dpsdksp");
    }

    public void removeMedia(String key) {
        if (TextUtils.isEmpty(key)) {
            TTVideoEngineLog.e(TAG, "[preload] remove, param is invalid key is null");
            return;
        }
        mMedias.remove(key);
    }

    /**
     * Clears only the media table; tasks and load-progress entries stay.
     */
    public void removeAllMedias() {
        mMedias.clear();
    }

    public void putByRawKey(String key, DataLoaderHelper.DataLoaderTaskLoadProgress task) {
        if (TextUtils.isEmpty(key) || task == null) {
            TTVideoEngineLog.e(TAG, "[preload] param is invalid");
            return;
        }
        mLoadProgress.put(key, task);
    }

    public DataLoaderHelper.DataLoaderTaskLoadProgress getLoadProgressByRawKey(String key) {
        if (TextUtils.isEmpty(key)) {
            TTVideoEngineLog.e(TAG, "[preload] get, param is invalid key is null");
            return null;
        }
        return (DataLoaderHelper.DataLoaderTaskLoadProgress) ZeusTransformUtils.preCheckCast(
            mLoadProgress.get(key), DataLoaderHelper.DataLoaderTaskLoadProgress.class,
            "com.byted.dpsdksp");
    }

    public void removeLoadProgressByRawKey(String key) {
        if (TextUtils.isEmpty(key)) {
            TTVideoEngineLog.e(TAG, "[preload] remove, param is invalid key is null");
            return;
        }
        mLoadProgress.remove(key);
    }

    /**
     * Holder class: the JVM initialises it once, on the first center() call, so the instance is
     * created lazily and only once even with concurrent callers.
     */
    private static class SingleBuilder {
        private static MediaTaskCenter center = new MediaTaskCenter();
    }
}
