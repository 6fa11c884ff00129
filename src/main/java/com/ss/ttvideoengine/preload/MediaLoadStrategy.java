/*
 * Decides which preload tasks to start or stop each time the preload engine probes it. Callers
 * report playback through playingSourceId, pausingSourceId, stopSourceId, playStall and
 * playStallEnd, which fill two concurrent id sets that probeLoadAction reads. probeLoadAction
 * finds the current play source's media in the media list and checks the playing task's load
 * progress. It then picks up to taskConfig(...).count following medias and returns either stop
 * actions for active preload tasks or start actions with a per-media byte target. taskConfig
 * chooses an entry from the config list by how far the existing preload tasks have got.
 */
package com.ss.ttvideoengine.preload;

import android.text.TextUtils;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.vcloud.preload.IMediaLoadMedia;
import com.bytedance.vcloud.preload.IMediaLoadStateSupplier;
import com.bytedance.vcloud.preload.IMediaLoadStrategy;
import com.bytedance.vcloud.preload.MediaLoadTask;
import com.bytedance.vcloud.preload.MediaLoadAction;
import com.ss.ttvideoengine.utils.TTVideoEngineLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 预加载的策略：包含对任务状态变化的监听 和 播放源状态变化的监听
 */
public class MediaLoadStrategy implements IMediaLoadStrategy {
    private static final String TAG = "MediaLoadStrategy";
    private static final int MAX_PRELOAD_SIZE = 1 * 1024 * 1024 * 1024;

    /**
     * Scene codes passed to probeLoadAction; only PROBE_ACTION_CHANGE_SCENE and
     * PROBE_ACTION_REMOVE_ALL_MEDIA are checked there, and both force every priority-1 task to be
     * stopped.
     */
    private static final int PROBE_ACTION_CHANGE_SCENE = 1;
    private static final int PROBE_ACTION_PLAY_STALL = 2;
    private static final int PROBE_ACTION_STOP_PLAY_TASK = 3;
    private static final int PROBE_ACTION_REMOVE_ALL_MEDIA = 4;
    private static final int PROBE_ACTION_TIME_INTERVAL = 5;
    private static final int PROBE_ACTION_PLAY_PROGRESS = 6;
    private static final int PROBE_ACTION_PRELOAD_END = 7;

    /**
     * Any value above zero turns playStall and playStallEnd into no-ops; probeLoadAction lets
     * recorded stalls stop preloading only when this is exactly 0.
     */
    public int mIgnorePlayerStall = 1;
    /**
     * Tolerance in bytes added to a config size: a media whose file size lies in (size, size +
     * mFloatSize] gets the larger target, so the whole file fits in one task.
     */
    public int mFloatSize = 0;

    /**
     * 当前播放源 id
     */
    private ConcurrentHashMap<String, String> mPlaySourceId;
    /**
     * 当前卡顿的播放源 id
     */
    private ConcurrentHashMap<String, String> mStallSourceId;

    /**
     * Must hold at least one entry in ascending size order: the constructor installs a default,
     * and taskConfig reads get(0) and compares neighbouring sizes.
     */
    private List<PreloadTaskConfig> taskConfigs = null;

    /**
     * Used only when mProbeType is 1: preloading is held until the playing source's active task
     * reaches at least this load progress; values up to 0.001 turn the check off.
     */
    public float mPlayProgress = 0.0f;

    //0安照时间探测，1安照播放时长探测
    public int mProbeType = 0;

    /**
     * The default config allows 5 medias with a target of 800 * 1024 = 819200 bytes each.
     */
    public MediaLoadStrategy() {
        mPlaySourceId = new ConcurrentHashMap<>();
        mStallSourceId = new ConcurrentHashMap<>();
        PreloadTaskConfig config = new PreloadTaskConfig(5, 800 * 1024);
        taskConfigs = new ArrayList<>();
        taskConfigs.add(config);
    }

    /**
     * Replaces the whole list, so the caller's list must keep the ordering and non-empty rules
     * that taskConfig depends on.
     */
    public void setTaskConfigs(List<PreloadTaskConfig> taskConfigs) {
        this.taskConfigs = (List<PreloadTaskConfig>) ZeusTransformUtils.wrapperContextForParams(
            taskConfigs, List.class,
            "com.byted.dpsdksp");
    }


    /**
     * Records a stalled source; while any id is recorded and mIgnorePlayerStall is 0,
     * probeLoadAction stops all preloading. Null ids are ignored.
     */
    public void playStall(String sourceId) {
        if (mIgnorePlayerStall > 0) {
            return;
        }

        if (sourceId == null) {
            return;
        }

        mStallSourceId.put(sourceId, sourceId);
        TTVideoEngineLog.i(TAG, "[preload] playStall  count = " + mStallSourceId.size());
    }
    
    public void playStallEnd(String sourceId) {
        if (mIgnorePlayerStall > 0) {
            return;
        }

        if (sourceId == null) {
            return;
        }

        mStallSourceId.remove(sourceId);
        TTVideoEngineLog.i(TAG, "[preload] playStallEnd count = " + mStallSourceId.size());
    }

    /**
     * Marks a source as playing; probeLoadAction stops all preloading when the supplier's current
     * source is not in this set.
     */
    public void playingSourceId(String sourceId) {
        if (sourceId == null) {
            return;
        }
        mPlaySourceId.put(sourceId, sourceId);
        TTVideoEngineLog.i((TAG), "[preload] playingSourceId count = " + mPlaySourceId.size() + ", id = " + sourceId);
    }

    public void pausingSourceId(String sourceId) {
        if (sourceId == null) {
            return;
        }
        mPlaySourceId.remove(sourceId);
        // Pausing also clears any stall for the source, so a paused player no longer blocks
        // preloading.
        playStallEnd(sourceId);
        TTVideoEngineLog.i((TAG), "[preload] pausingSourceId count = " + mPlaySourceId.size() + ", id = " + sourceId);
    }

    public void stopSourceId(String sourceId) {
        // Stopping is handled exactly like pausing: the id leaves both sets.
        pausingSourceId(sourceId);
    }

    /**
     * Returns false to hold preloading. pValue starts at 1.0 for a non-empty playing id (0.0
     * otherwise) and drops to the lowest loadProgress among that source's priority-0 tasks in
     * status 0 or 1. Example: mPlayProgress 0.3 and a playing task at 0.2 give pValue 0.2, so it
     * returns false; once no such task remains, pValue is 1.0 and it returns true.
     */
    private boolean playProgressNotify(List<MediaLoadTask> tasks, String playingSourceId) {
        List<MediaLoadTask> taskArray = (List<MediaLoadTask>) ZeusTransformUtils.wrapperContextForParams(
            tasks, List.class,
            "com.byted.dpsdksp");
        // The check applies only with mProbeType 1 and a threshold above 0.001; otherwise
        // preloading always proceeds.
        if (mProbeType != 1 || mPlayProgress <= 0.001f)
            return true;

        float pValue = 0.0f;
        if (TextUtils.isEmpty(playingSourceId)) {
            pValue = 0.0f;
        } else {
            pValue = 1.0f;
        }

        if (playingSourceId != null) {
            for (Object obj : taskArray) {
                MediaLoadTask task = (MediaLoadTask) ZeusTransformUtils.preCheckCast(
                    obj, MediaLoadTask.class,
                    "com.byted.dpsdksp");
                // Tasks without a source id are logged and skipped, so they never lower pValue.
                if (TextUtils.isEmpty(task.media.getPlaySourceId())) {
                    TTVideoEngineLog.e(TAG, "[preload] source id is null, key = " + task.media.getFileKey());
                    continue;
                }

                if (task.priority == 0 && (task.status == 1 || task.status == 0)) {
                    if (task.media.getPlaySourceId().equals(playingSourceId)) {
                        if (pValue > task.loadProgress) {
                            pValue = task.loadProgress;
                        }
                    }
                }
            }
        }
        TTVideoEngineLog.i(TAG, "[reload] current play task. progress = " + pValue);
        if (mPlayProgress > pValue) {
            return false;
        }
        return true;
    }

    /**
     * Works only on priority-1 tasks: minSize is their smallest download target, firstSize the
     * target of the first one, and endCount how many are in status 3 or 4. Returns null for an
     * empty task list and the first config when no priority-1 task exists.
     */
    PreloadTaskConfig taskConfig(List<MediaLoadTask> tasks) {
        List<MediaLoadTask> taskArray = (List<MediaLoadTask>) ZeusTransformUtils.wrapperContextForParams(
            tasks, List.class,
            "com.byted.dpsdksp");
        if (taskArray == null || taskArray.size() < 1) {
            return null;
        }

        //获取当前状态，如果都已经下载完成则找到比现在状态大的
        //如果都处于暂停则返回最小
        //如果存在downloading状态则选择最小的

        long minSize = 1 * 1024 * 1024 * 1024; // 一般不会超过这么大
        long firstSize = 0;
        int count = 0; //已经启动任务数量
        int endCount = 0; // 任务完成数量
        for (Object obj : taskArray) {
            MediaLoadTask task = (MediaLoadTask) ZeusTransformUtils.preCheckCast(
                obj, MediaLoadTask.class,
                "com.byted.dpsdksp");
            if (task.priority == 1) {
                count++;
                if (count == 1) {
                    firstSize = task.media.getDownloadSize();
                }
                minSize = Math.min(minSize, task.media.getDownloadSize());
                if (task.status == 4 || task.status == 3) {
                    endCount++;
                }
            }
        }

        PreloadTaskConfig retConfig = (PreloadTaskConfig) ZeusTransformUtils.preCheckCast(this.taskConfigs.get(0), PreloadTaskConfig.class, "com.byted.dpsdksp");
        if (count == 0) {
            return retConfig;
        }

        // While some task is unfinished, returns the config whose bracket [size, next size) holds
        // minSize. Example with sizes 800K, 2M, 4M: a minSize of 1M returns 800K, while a minSize
        // below 800K matches no bracket and the loop ends on the last config.
        if (endCount < count) {
            for (int i = 0; i < this.taskConfigs.size(); i++) {
                PreloadTaskConfig curConfig = (PreloadTaskConfig) ZeusTransformUtils.preCheckCast(this.taskConfigs.get(i), PreloadTaskConfig.class, "com.byted.dpsdksp");
                if (i == this.taskConfigs.size() - 1) {
                    return curConfig;
                }
                PreloadTaskConfig nextConfig = (PreloadTaskConfig) ZeusTransformUtils.preCheckCast(this.taskConfigs.get(i + 1), PreloadTaskConfig.class, "com.byted.dpsdksp");
                if (minSize >= curConfig.size && minSize < nextConfig.size) {
                    return curConfig;

                }
            }
        }

        // All tasks are finished, so it steps up to the first config larger than both minSize and
        // firstSize; with every task done at 800K, the 2M entry is returned.
        if (endCount == count) {
            for (Object config : taskConfigs) {
                PreloadTaskConfig curConfig = (PreloadTaskConfig) ZeusTransformUtils.preCheckCast(
                    config, PreloadTaskConfig.class,
                    "com.byted.dpsdksp");
                if (curConfig.size > Math.max(minSize, firstSize)) {
                    return curConfig;
                }
            }
        }

        // Reached only when every task is finished and no config is larger, so the last config is
        // kept.
        TTVideoEngineLog.d(TAG, "[preload] get last task config");
        retConfig = (PreloadTaskConfig) ZeusTransformUtils.preCheckCast(this.taskConfigs.get(this.taskConfigs.size() - 1), PreloadTaskConfig.class, "com.byted.dpsdksp");
        return retConfig;
    }

    @Override
    public List<MediaLoadAction> probeLoadAction(
        int probeScene,
        IMediaLoadStateSupplier supplier,
        List<MediaLoadTask> tasks,
        List<IMediaLoadMedia> medias) {

        IMediaLoadStateSupplier stateSupplier = (IMediaLoadStateSupplier) ZeusTransformUtils.wrapperContextForParams(
            supplier, IMediaLoadStateSupplier.class,
            "com.byted.dpsdksp");
        List<MediaLoadTask> taskArray = (List<MediaLoadTask>) ZeusTransformUtils.wrapperContextForParams(
            tasks, List.class,
            "com.byted.dpsdksp");
        List<IMediaLoadMedia> mediaArray = (List<IMediaLoadMedia>) ZeusTransformUtils.wrapperContextForParams(
            medias, List.class,
            "com.byted.dpsdksp");

        TTVideoEngineLog.i(TAG, "[preload] probe load action. probe scene = " + probeScene
            + ", task size = " + taskArray.size() + ", media size = " + mediaArray.size());

        List<MediaLoadAction> actionArray = new ArrayList<>();
        PreloadTaskConfig taskConfig = this.taskConfig(taskArray);
        if (taskConfig == null) {
            TTVideoEngineLog.e(TAG, "[preload] get task config is null");
            return actionArray;
        }
        // Defaults to the list size so that no following media is selected when the playing media
        // is not found.
        int currentIndex = mediaArray.size();
        boolean shouldStopAllPreloadTask = false;
        if (probeScene == PROBE_ACTION_CHANGE_SCENE
            || probeScene == PROBE_ACTION_REMOVE_ALL_MEDIA) {
            shouldStopAllPreloadTask = true;
        }

        String playingSourceId = null;
        if (stateSupplier != null) {
            playingSourceId = stateSupplier.getCurrentPlaySourceId();
        }
        if (playingSourceId != null) {
            // ConcurrentHashMap.contains tests values, not keys; it works here because every entry
            // maps an id to itself.
            if (!mPlaySourceId.contains(playingSourceId)) {
                TTVideoEngineLog.i(TAG, "[preload] playing source not contain, id = " + playingSourceId);
                shouldStopAllPreloadTask = true;
            }
        }

        if (playingSourceId != null && mPlaySourceId.contains(playingSourceId)) {
            for (int index = 0; index < mediaArray.size(); index++) {
                String sid = ((IMediaLoadMedia) ZeusTransformUtils.preCheckCast(
                    mediaArray.get(index), IMediaLoadMedia.class,
                    "com.byted.dpsdksp")).getPlaySourceId();
                if (sid == null) {
                    continue;
                }
                if (sid.equals(playingSourceId)) {
                    currentIndex = index;
                    break;
                }
            }
        }
        TTVideoEngineLog.i((TAG), "[preload] current index = " + currentIndex + ", playsourceid = " + playingSourceId);

        // While the progress check holds preloading back, only priority-1 tasks in status 0 or 1
        // get a stop action and nothing is started.
        if (!this.playProgressNotify(taskArray, playingSourceId)) {
            //停止所有进行中的任务
            for (Object obj : taskArray) {
                MediaLoadTask task = (MediaLoadTask) ZeusTransformUtils.preCheckCast(
                    obj, MediaLoadTask.class,
                    "com.byted.dpsdksp");

                if (task.priority == 1) { // 只停止 当前可用任务
                    if (task.status != 0 && task.status != 1) {
                        continue;
                    }
                    // In this method, action type 1 goes with every stop log and type 0 with the
                    // start log.
                    MediaLoadAction action = new MediaLoadAction(task, 1);
                    actionArray.add(action);
                    TTVideoEngineLog.i(TAG, "[preload] add action:  progress " + action.toString());
                }
            }
            TTVideoEngineLog.i(TAG, "[preload] playProgressNotify != return");
            return actionArray;
        }

        //确定需要下载的媒体列表
        List<IMediaLoadMedia> playingMedias = new ArrayList<>();
        int count = 0;
        // Takes at most taskConfig.count medias directly after the playing one; count is later
        // compared with endCount to tell whether every selected media is finished.
        if (playingSourceId != null) {
            for (int index = currentIndex + 1; index < mediaArray.size(); index++) {
                if (count >= taskConfig.count) break;
                count++;
                playingMedias.add(mediaArray.get(index));
            }
        }

        //是否需要停止所有预加载
        shouldStopAllPreloadTask |= playingMedias.size() < 1;
        // Stalls block preloading only when mIgnorePlayerStall is exactly 0, matching the guard in
        // playStall.
        if (mIgnorePlayerStall == 0) {
            shouldStopAllPreloadTask |= mStallSourceId.size() > 0;
        }
        TTVideoEngineLog.i(TAG, "[preload] shouldStopAllPreloadTask value: " + shouldStopAllPreloadTask + ", media array size " + playingMedias.size());

        //记录每个媒体的任务状态和已缓存大小
        HashMap<IMediaLoadMedia, Integer> retStatus = new HashMap<>();
        HashMap<IMediaLoadMedia, Long> retSize = new HashMap<>();
        int endCount = 0;
        for (Object obj : taskArray) {
            MediaLoadTask task = (MediaLoadTask) ZeusTransformUtils.preCheckCast(
                obj, MediaLoadTask.class,
                "com.byted.dpsdksp");
            // These maps are keyed by the media object. Lookups from playingMedias find task.media
            // only through equals and hashCode, which go by file key for MediaLoadMedia.
            retStatus.put(task.media, task.status);
            retSize.put(task.media, task.loadByteSize);

            // endCount counts finished priority-1 tasks (status 3 or 4) whose file key matches one
            // of the selected medias.
            if (task.priority == 1) {
                if (task.status == 4 || task.status == 3) {
                    for (Object tmusic : playingMedias) {
                        IMediaLoadMedia music = (IMediaLoadMedia) ZeusTransformUtils.preCheckCast(
                            tmusic, IMediaLoadMedia.class,
                            "com.byted.dpsdksp");
                        if (music.getFileKey().equals(task.media.getFileKey())) {
                            endCount++;
                            break;
                        }
                    }
                }
            }

            // The stop covers every priority-1 task, including tasks for medias outside the
            // selection, and the method then returns without starting anything.
            if (shouldStopAllPreloadTask) {
                if (task.priority != 1) { // 只停止 当前可用任务
                    continue;
                }
                MediaLoadAction action = new MediaLoadAction(task, 1);
                actionArray.add(action);
                TTVideoEngineLog.i(TAG, "[preload] add action:  stop all" + action.toString());
            }
        }

        if (shouldStopAllPreloadTask) {
            TTVideoEngineLog.i(TAG, "[preload] shouldStopAllPreloadTask, return");
            return actionArray;
        }

        TTVideoEngineLog.i(TAG, "[preload] will start task. preloadEndCount = " + endCount + ", preload count = " + count);
        for (Object obj : playingMedias) {
            IMediaLoadMedia weather = (IMediaLoadMedia) ZeusTransformUtils.preCheckCast(
                obj, IMediaLoadMedia.class,
                "com.byted.dpsdksp");
            // Status -1 and size -1 stand for a selected media that no existing task refers to.
            long wSize = weather.getFileSize();
            int status = -1;
            if (retStatus.get(weather) != null) {
                status = (Integer) ZeusTransformUtils.preCheckCast(retStatus.get(weather), Integer.class, "com.byted.dpsdksp");

            }
            long currentSize = -1;
            if (retSize.get(weather) != null) {
                currentSize = (Long) ZeusTransformUtils.preCheckCast(retSize.get(weather), Long.class, "com.byted.dpsdksp");
            }

            // A media goes on only if it has no task, has status 2, or has status 4 while every
            // selected media is finished; any other existing task is left alone.
            if (status != -1
                && status != 2
                && !(status == 4 && endCount >= count)) {
                continue;
            } else if (weather.getFileSize() <= taskConfig.size || weather.getFileSize() > taskConfig.size + mFloatSize) {
                long togetherSize = taskConfig.size;
                if (wSize > 0) {
                    togetherSize = Math.min(wSize, togetherSize);
                }
                if (endCount >= count && (status == 4 && currentSize >= togetherSize)) {
                    TTVideoEngineLog.d(TAG,
                        "[preload] preload finished " + weather.getFileKey()
                            + ", media size = " + weather.getFileSize()
                            + "， cache size = " + currentSize
                            + ", config size = " + taskConfig.size);
                    continue;
                }
                // The target is stored on the media object itself, where taskConfig later reads
                // download sizes through task medias.
                weather.setDownloadSize(taskConfig.size);
            } else if (currentSize >= (wSize > 0 ? Math.min(wSize, taskConfig.size + mFloatSize) : taskConfig.size + mFloatSize)) {
                continue;
            } else {
                weather.setDownloadSize(taskConfig.size + mFloatSize);
            }

            // Builds a new task with the media's target size and wraps it in a start action.
            MediaLoadTask task = new MediaLoadTask(weather, weather.getDownloadSize(), 1);
            MediaLoadAction action = new MediaLoadAction(task, 0);
            actionArray.add(action);
            TTVideoEngineLog.i(TAG, "[preload] add action:  start" + action.toString() + "， target size = " + task.taskId);
        }

        TTVideoEngineLog.i(TAG, "[preload] last, return");
        return actionArray;
    }
}
