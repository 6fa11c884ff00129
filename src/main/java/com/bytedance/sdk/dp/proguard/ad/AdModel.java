package com.bytedance.sdk.dp.proguard.ad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

/**
 * One loaded ad as the feeds show it: its texts and pictures, its view, its video, its extra info,
 * and the listeners of its show, clicks and video. {@link AdData} is the base of the ads of each
 * ad SDK.
 */
public interface AdModel {

    String getTitle();

    String getDescription();

    String getButtonText();

    String getIconUrl();

    /** The advertiser or app the ad is for. */
    String getSource();

    Bitmap getAdLogo();

    /** The picture of the ad, or the cover of its video. */
    String getCoverUrl();

    List<ImageInfo> getImageList();

    /** The ad as a view of the SDK's own making. */
    View getAdView();

    /** When the ad was loaded (ms). */
    long getCreateTime();

    /** In ms; 0 for an ad without video. */
    long getVideoDuration();

    /** The video the host plays itself; null when the SDK plays it or there is none. */
    VideoInfo getCustomVideo();

    Map<String, Object> getExtraMap();

    String getRequestId();

    /**
     * Lets the SDK watch the container for the show and the views for clicks (clickViews) and
     * creative clicks (creativeViews), reported to the listener.
     */
    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                    InteractionListener listener);

    void setVideoListener(VideoListener listener);

    /** The listener of the video as one play: load, start, pause, continue, progress, end. */
    void setPlayListener(AdPlayListener listener);

    void setLoopListener(LoopListener listener);

    /** Binds the ad's dislike to the activity it shows in. */
    void bindActivity(Activity activity, ActivityParams params);

    void destroy();

    interface ImageInfo {

        String getImageUrl();
    }

    /**
     * A video the host plays itself; the reports tell the SDK how the play went.
     */
    interface VideoInfo {

        String getVideoUrl();

        void reportStart();

        void reportPause(long position);

        void reportContinue(long position);

        void reportFinish();

        void reportBreak(long position);

        void reportLoadError(int code, int extra);

        void reportPlayError(long position, int code, int extra);
    }

    interface InteractionListener {

        void onAdShow(AdModel ad);

        void onAdClicked(View view, AdModel ad);

        void onCreativeClick(View view, AdModel ad);
    }

    interface VideoListener {

        void onVideoLoad(AdModel ad);

        void onVideoError(int code, int extra);

        void onVideoStart(AdModel ad);

        void onVideoPause(AdModel ad, long current, long duration);

        void onVideoContinue(AdModel ad);

        void onProgressUpdate(long current, long duration);

        void onVideoComplete(AdModel ad, long duration);
    }

    interface AdPlayListener {

        void onClick();

        void onLoad();

        void onPlayStart();

        void onPlayPause(long current, long duration);

        void onPlayContinue();

        void onProgressUpdate(long current, long duration);

        void onPlayComplete(long duration);

        void onPlayError(int code, int extra);
    }

    interface LoopListener {

        void onLoopStart();

        void onLoopEnd();
    }

    /**
     * The ad's dislike in an activity: shown, cancelled, dismissed, or a reason picked (status and
     * its text).
     */
    interface ActivityParams {

        void onShow();

        void onCancel();

        void onDismiss();

        void onAction(int status, String error);
    }
}
