// Stand-in for outside code: the video engine's preload callback (com.ss.ttvideoengine.IPreLoaderItemCallBackListener),
// a plain stand-in that lets the project's code run.
package com.ss.ttvideoengine;

/**
 * Told each status of one preload task (see {@link PreLoaderItemCallBackInfo}).
 */
public interface IPreLoaderItemCallBackListener {
    void preloadItemInfo(PreLoaderItemCallBackInfo info);
}
