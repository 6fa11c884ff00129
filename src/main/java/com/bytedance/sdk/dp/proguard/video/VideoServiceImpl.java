package com.bytedance.sdk.dp.proguard.video;

import com.bytedance.sdk.dp.utils.LG;

/**
 * The built-in video service, used when no video plug-in is loaded: there is no video engine to
 * set up, so it records the request once and says so in the log.
 */
public class VideoServiceImpl implements VideoService {

    private boolean initialized;

    @Override
    public synchronized void initVideo() {
        if (initialized) {
            return;
        }
        initialized = true;
        LG.d("VideoServiceImpl", "no video plugin loaded, video playback not available");
    }
}
