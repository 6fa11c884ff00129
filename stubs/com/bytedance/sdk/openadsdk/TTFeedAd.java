// Stand-in for outside code: the ad SDK (com.bytedance.sdk.openadsdk.TTFeedAd), a plain stand-in that
// lets the project's code run. Nothing is paid for.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * A feed ad: a {@link TTNativeAd} with the video members of the SDK. The plain ads served here are
 * picture ads: no video, so a duration of 0, no custom video and no video event; the picture
 * stands as the cover.
 */
public class TTFeedAd extends TTNativeAd {

    TTFeedAd(Context context, AdSlot slot) {
        super(context, slot);
    }

    public double getVideoDuration() {
        return 0;
    }

    public TTImage getVideoCoverImage() {
        return getImageList().get(0);
    }

    public CustomizeVideo getCustomVideo() {
        return null;
    }

    /**
     * Takes the listener of the ad's video events; a picture ad has no video, so none comes.
     */
    public void setVideoAdListener(VideoAdListener listener) {
    }

    /**
     * Hears the ad's video as the SDK plays it.
     */
    public interface VideoAdListener {

        void onVideoLoad(TTFeedAd ad);

        void onVideoError(int code, int extra);

        void onVideoAdStartPlay(TTFeedAd ad);

        void onVideoAdPaused(TTFeedAd ad);

        void onVideoAdContinuePlay(TTFeedAd ad);

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete(TTFeedAd ad);
    }

    /**
     * A video the host plays itself, reporting its play back to the SDK.
     */
    public interface CustomizeVideo {

        String getVideoUrl();

        void reportVideoAutoStart();

        void reportVideoPause(long position);

        void reportVideoContinue(long position);

        void reportVideoFinish();

        void reportVideoBreak(long position);

        void reportVideoStartError(int code, int extra);

        void reportVideoError(long position, int code, int extra);
    }
}
