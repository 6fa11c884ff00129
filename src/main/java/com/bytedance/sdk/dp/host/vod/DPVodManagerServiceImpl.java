/*
 * VideoService entry point that forwards initVideo to the DPVodManager singleton and shares its
 * one-time set-up.
 */
package com.bytedance.sdk.dp.host.vod;

import com.bytedance.sdk.dp.proguard.video.VideoService;

public class DPVodManagerServiceImpl implements VideoService {

    @Override
    public void initVideo() {
        DPVodManager.getInstance().initVideo();
    }
}
