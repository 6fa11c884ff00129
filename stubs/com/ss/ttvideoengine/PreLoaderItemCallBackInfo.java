// Stand-in for outside code: the video engine's preload status (com.ss.ttvideoengine.PreLoaderItemCallBackInfo),
// a plain stand-in that lets the project's code run.
package com.ss.ttvideoengine;

import com.ss.ttvideoengine.model.VideoModel;
import com.ss.ttvideoengine.utils.Error;

/**
 * One status of a preload task: {@link #KEY_IS_PRELOAD_END_SUCCEED} with {@link #preloadDataInfo},
 * {@link #KEY_IS_PRELOAD_END_FAIL}, {@link #KEY_IS_FETCH_END_VIDEOMODEL} with {@link #fetchVideoModel},
 * or {@link #KEY_IS_PRELOAD_END_CANCEL}; a failure carries {@link #preloadError}.
 */
public class PreLoaderItemCallBackInfo {
    public static final int KEY_IS_PRELOAD_END_SUCCEED = 2;
    public static final int KEY_IS_PRELOAD_END_FAIL = 3;
    public static final int KEY_IS_FETCH_END_VIDEOMODEL = 4;
    public static final int KEY_IS_PRELOAD_END_CANCEL = 5;

    private final int key;
    public VideoModel fetchVideoModel;
    public DataLoaderHelper.DataLoaderTaskProgressInfo preloadDataInfo;
    public Error preloadError;

    public PreLoaderItemCallBackInfo(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
