package com.bytedance.sdk.dp.host.vod;

import android.view.Surface;

import com.ss.ttvideoengine.model.VideoModel;

/**
 * One video player over the video engine: its source (play info or a URL), the surface it draws
 * on, play control and state, and the listener it reports to.
 */
public interface VodController {

    void setVideoModel(VideoModel model);

    void setUrl(String url, String key);

    void setSurface(Surface surface);

    void setLooping(boolean looping);

    void setPlayerListener(PlayerListener listener);

    void start();

    void pause();

    void stop();

    void seekTo(long position);

    void release();

    boolean isPlaying();

    long getDuration();

    long getCurrentPosition();

    int getBufferedPercentage();

    /**
     * Milliseconds of video actually played since the source was set.
     */
    long getWatchedDuration();
}
