// Stand-in for outside code: the video engine's video model (com.ss.ttvideoengine.model.VideoModel),
// a plain stand-in that lets the project's code run.
package com.ss.ttvideoengine.model;

import com.ss.ttvideoengine.Resolution;

/**
 * A video the engine can play or preload, made from its play info ({@link VideoRef}).
 */
public class VideoModel {
    private VideoRef videoRef;

    public void setVideoRef(VideoRef videoRef) {
        this.videoRef = videoRef;
    }

    public VideoRef getVideoRef() {
        return videoRef;
    }

    /**
     * The play info as JSON text ("" without one).
     */
    public String getJsonInfo() {
        return videoRef == null ? "" : videoRef.getJson().toString();
    }

    /**
     * The stream at {@code resolution}, or null.
     */
    public VideoInfo getVideoInfo(Resolution resolution) {
        if (videoRef != null) {
            for (VideoInfo info : videoRef.getVideoInfoList()) {
                if (info.getResolution() == resolution) {
                    return info;
                }
            }
        }
        return null;
    }
}
