package com.bytedance.sdk.dp.proguard.feedad;

import com.bytedance.sdk.dp.proguard.ad.AdModel;
import com.bytedance.sdk.openadsdk.TTFeedAd;

/**
 * The video of a feed ad that the host plays itself: gives its URL and passes the host's play
 * reports on to the SDK.
 */
class CustomVideo implements AdModel.VideoInfo {

    private final TTFeedAd.CustomizeVideo video;

    CustomVideo(TTFeedAd.CustomizeVideo video) {
        this.video = video;
    }

    @Override
    public String getVideoUrl() {
        return video.getVideoUrl();
    }

    @Override
    public void reportStart() {
        video.reportVideoAutoStart();
    }

    @Override
    public void reportPause(long position) {
        video.reportVideoPause(position);
    }

    @Override
    public void reportContinue(long position) {
        video.reportVideoContinue(position);
    }

    @Override
    public void reportFinish() {
        video.reportVideoFinish();
    }

    @Override
    public void reportBreak(long position) {
        video.reportVideoBreak(position);
    }

    @Override
    public void reportLoadError(int code, int extra) {
        video.reportVideoStartError(code, extra);
    }

    @Override
    public void reportPlayError(long position, int code, int extra) {
        video.reportVideoError(position, code, extra);
    }
}
