/*
 * Adapts a TTVfObject.CustomizeVideo to BaseCustomVideo by forwarding the URL lookup and each
 * playback report to the wrapped video. Every method tolerates a null video: getVideoUrl falls
 * back to the base class, and each report method does nothing.
 */
package com.bytedance.sdk.dp.proguard.ad;

import com.bykv.vk.openvk.TTVfObject;
import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.adcore.BaseCustomVideo;

public class CustomVideoAdapter extends BaseCustomVideo {
    /**
     * Holds the constructor argument after it passes through wrapperContextForParams. It may be
     * null, which is why every method checks it.
     */
    private TTVfObject.CustomizeVideo video;

    public CustomVideoAdapter(TTVfObject.CustomizeVideo video) {
        super();
        this.video = (TTVfObject.CustomizeVideo) ZeusTransformUtils.wrapperContextForParams(video,
                TTVfObject.CustomizeVideo.class, "com.byted.dpsdksp");
    }

    @Override
    public String getVideoUrl() {
        if (video != null) {
            return video.getVideoUrl();
        }
        // With no wrapped video, the URL comes from BaseCustomVideo's own implementation.
        return super.getVideoUrl();
    }

    /**
     * The report methods pass their progress, error code and extra values through unchanged. When
     * there is no video, the report is dropped silently.
     */
    @Override
    public void reportVideoPause(long progress) {
        if (video != null) {
            video.reportVideoPause(progress);
        }
    }

    @Override
    public void reportVideoContinue(long progress) {
        if (video != null) {
            video.reportVideoContinue(progress);
        }
    }

    @Override
    public void reportVideoFinish() {
        if (video != null) {
            video.reportVideoFinish();
        }
    }

    @Override
    public void reportVideoBreak(long progress) {
        if (video != null) {
            video.reportVideoBreak(progress);
        }
    }

    @Override
    public void reportVideoAutoStart() {
        if (video != null) {
            video.reportVideoAutoStart();
        }
    }

    @Override
    public void reportVideoStartError(int errCode, int extra) {
        if (video != null) {
            video.reportVideoStartError(errCode, extra);
        }
    }

    @Override
    public void reportVideoError(long progress, int errCode, int extra) {
        if (video != null) {
            video.reportVideoError(progress, errCode, extra);
        }
    }
}
