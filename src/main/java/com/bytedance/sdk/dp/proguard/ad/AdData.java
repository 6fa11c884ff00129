package com.bytedance.sdk.dp.proguard.ad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

/**
 * Base of the ads of each ad SDK. A subclass wraps the SDK's ad object and overrides what that
 * object has; what it does not override reads as no data (null, 0), as for a handle that only
 * names an ad in a callback. The request id is read from the extra info, and a play listener is
 * served by the video listener.
 */
public abstract class AdData implements AdModel {

    /** The video's duration as the last progress report gave it (ms). */
    protected long totalDuration = 0L;

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getButtonText() {
        return null;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public String getSource() {
        return null;
    }

    @Override
    public Bitmap getAdLogo() {
        return null;
    }

    @Override
    public String getCoverUrl() {
        return null;
    }

    @Override
    public List<ImageInfo> getImageList() {
        return null;
    }

    @Override
    public View getAdView() {
        return null;
    }

    @Override
    public long getCreateTime() {
        return 0L;
    }

    @Override
    public long getVideoDuration() {
        return 0L;
    }

    @Override
    public VideoInfo getCustomVideo() {
        return null;
    }

    @Override
    public Map<String, Object> getExtraMap() {
        return null;
    }

    /**
     * The "request_id" of the extra info; "" when the ad has none.
     */
    @Override
    public String getRequestId() {
        Map<String, Object> extra = getExtraMap();
        Object id = extra == null ? null : extra.get("request_id");
        return id == null ? "" : String.valueOf(id);
    }

    /**
     * An ad without an SDK object to watch takes no views.
     */
    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           InteractionListener listener) {
    }

    /**
     * An ad without an SDK object has no video to report.
     */
    @Override
    public void setVideoListener(VideoListener listener) {
    }

    /**
     * Serves the play listener from the video listener: load, start, pause, continue, progress,
     * complete and error pass on with their positions.
     */
    @Override
    public void setPlayListener(final AdPlayListener listener) {
        if (listener == null) {
            return;
        }
        setVideoListener(new VideoListener() {
            @Override
            public void onVideoLoad(AdModel ad) {
                listener.onLoad();
            }

            @Override
            public void onVideoError(int code, int extra) {
                listener.onPlayError(code, extra);
            }

            @Override
            public void onVideoStart(AdModel ad) {
                listener.onPlayStart();
            }

            @Override
            public void onVideoPause(AdModel ad, long current, long duration) {
                listener.onPlayPause(current, duration);
            }

            @Override
            public void onVideoContinue(AdModel ad) {
                listener.onPlayContinue();
            }

            @Override
            public void onProgressUpdate(long current, long duration) {
                listener.onProgressUpdate(current, duration);
            }

            @Override
            public void onVideoComplete(AdModel ad, long duration) {
                listener.onPlayComplete(duration);
            }
        });
    }

    /**
     * Loops come from a video the SDK plays in a loop; an ad without one has none to report.
     */
    @Override
    public void setLoopListener(LoopListener listener) {
    }

    /**
     * An ad without an SDK dislike has nothing to bind.
     */
    @Override
    public void bindActivity(Activity activity, ActivityParams params) {
    }

    /**
     * An ad without an SDK object holds nothing to free.
     */
    @Override
    public void destroy() {
    }
}
