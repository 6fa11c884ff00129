package com.bytedance.sdk.dp.host.vod;

import com.bytedance.sdk.dp.proguard.service.VodService;

/**
 * Forwards to the shared singleton, so repeated calls return early after initialization.
 */
public class DPVodManagerServiceImpl implements VodService {

    @Override
    public void initVideo() {
        DPVodManager.getInstance().initVideo();
    }
}
