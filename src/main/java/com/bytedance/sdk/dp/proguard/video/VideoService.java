package com.bytedance.sdk.dp.proguard.video;

/**
 * Sets up video playback for the SDK.
 */
public interface VideoService {

    /** Prepares the video engine; later calls do nothing. */
    void initVideo();
}
