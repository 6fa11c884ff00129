// Stand-in for outside code: the video engine's model preload task (com.ss.ttvideoengine.PreloaderVideoModelItem),
// a plain stand-in that lets the project's code run.
package com.ss.ttvideoengine;

import com.ss.ttvideoengine.model.VideoModel;

/**
 * A request to preload the first {@code mPreloadSize} bytes of a video model's stream at
 * {@code mResolution}, with the listener told how it went.
 */
public class PreloaderVideoModelItem {
    public VideoModel mVideoModel;
    public Resolution mResolution;
    public long mPreloadSize;
    public boolean mIsUseDashMode;
    private IPreLoaderItemCallBackListener callBackListener;

    public PreloaderVideoModelItem(VideoModel videoModel, Resolution resolution, long preloadSize, boolean isUseDashMode) {
        this.mVideoModel = videoModel;
        this.mResolution = resolution;
        this.mPreloadSize = preloadSize;
        this.mIsUseDashMode = isUseDashMode;
    }

    public void setCallBackListener(IPreLoaderItemCallBackListener listener) {
        this.callBackListener = listener;
    }

    public IPreLoaderItemCallBackListener getCallBackListener() {
        return callBackListener;
    }
}
