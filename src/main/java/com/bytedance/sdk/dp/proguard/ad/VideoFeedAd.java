/*
 * Adapts a platform video feed object (TTVfObject) to the SDK's AdData model, so feed code can
 * read its title, images, cover, duration and view, and receive its events. Getters delegate to
 * the wrapped object and return an empty string, null or 0 when it is missing. bindInteraction
 * relays click and show events as NativeAd wrappers, while setVideoListener relays playback events
 * as fresh VideoFeedAd instances. onProgressUpdate records the latest position and duration into
 * lastPosition and lastDuration, which the later pause and complete callbacks report, so those
 * values are only as current as the last progress event.
 */
package com.bytedance.sdk.dp.proguard.ad;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bykv.vk.openvk.TTImage;
import com.bykv.vk.openvk.TTNtObject;
import com.bykv.vk.openvk.TTVfObject;
import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.base.AdData;
import com.bytedance.sdk.dp.proguard.base.AdModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoFeedAd extends AdData {
    private TTVfObject videoObject;
    /**
     * Load time supplied by the creator and returned unchanged by getTimestamp; instances built
     * inside callbacks get the current clock time instead.
     */
    private long timestamp;

    public VideoFeedAd(TTVfObject videoObject, long timestamp) {
        videoObject = (TTVfObject) ZeusTransformUtils.wrapperContextForParams(videoObject, TTVfObject.class, "com.byted.dpsdksp");
        this.videoObject = videoObject;
        this.timestamp = timestamp;
    }

    /**
     * Title and button text fall back to an empty string, while description and icon url fall back
     * to null, so callers must handle both.
     */
    @Override
    public String getTitle() {
        if (videoObject == null) {
            return "";
        }
        return videoObject.getTitle();
    }

    @Override
    public String getButtonText() {
        if (videoObject == null) {
            return "";
        }
        return videoObject.getButtonText();
    }

    @Override
    public Bitmap getAdLogo() {
        if (videoObject == null) {
            return null;
        }
        return videoObject.getAdLogo();
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public View getAdView() {
        if (videoObject == null) {
            return null;
        }
        return videoObject.getAdView();
    }

    @Override
    public String getAdSource() {
        return AdUtils.getAdSource(videoObject);
    }

    @Override
    public String getIconUrl() {
        if (videoObject != null && videoObject.getIcon() != null) {
            return videoObject.getIcon().getImageUrl();
        }
        return null;
    }

    @Override
    public String getDescription() {
        if (videoObject == null) {
            return null;
        }
        return videoObject.getDescription();
    }

    @Override
    public List<AdModel.ImageInfo> getImageList() {
        // Each element is cast to TTImage and wrapped in FeedImage; when the object is missing or
        // its list is null or empty, the result is null, never an empty list.
        if (videoObject != null && videoObject.getImageList() != null && !videoObject.getImageList().isEmpty()) {
            List<AdModel.ImageInfo> infoList = new ArrayList<>();
            for (Object o : videoObject.getImageList()) {
                TTImage image = (TTImage) ZeusTransformUtils.preCheckCast(o, TTImage.class, "com.byted.dpsdksp");
                infoList.add(new FeedImage(image));
            }
            return infoList;
        }
        return null;
    }

    @Override
    public String getVideoCoverUrl() {
        // The image-list fallback only runs when a cover image object exists but its url is empty;
        // a missing cover object returns null without looking at the images.
        if (videoObject != null && videoObject.getVideoCoverImage() != null) {
            if (!TextUtils.isEmpty(videoObject.getVideoCoverImage().getImageUrl())) {
                return videoObject.getVideoCoverImage().getImageUrl();
            }
            // Fall back to the first image with a usable url
            List<AdModel.ImageInfo> infoList = getImageList();
            if (infoList == null || infoList.isEmpty()) {
                return null;
            }
            for (Object o : infoList) {
                AdModel.ImageInfo image = (AdModel.ImageInfo) ZeusTransformUtils.preCheckCast(o, AdModel.ImageInfo.class, "com.byted.dpsdksp");
                // Null entries and entries with an empty url are skipped, so a list whose first
                // url is empty and second is set returns the second.
                if (image != null && !TextUtils.isEmpty(image.getImageUrl())) {
                    return image.getImageUrl();
                }
            }
        }
        return null;
    }

    @Override
    public long getVideoDuration() {
        if (videoObject == null) {
            return 0;
        }
        long duration = (long) videoObject.getVideoDuration();
        // Values below 1000 are treated as seconds and converted to milliseconds
        if (duration < 1000) {
            // For example 15 becomes 15000, while 1000 or more is returned as is, so 1500 stays
            // 1500; 0 stays 0.
            return duration * 1000;
        }

        return duration;
    }

    @Override
    public AdModel.VideoInfo getCustomVideo() {
        if (videoObject != null && videoObject.getCustomVideo() != null) {
            // A fresh CustomVideoWrapper is built on each call around the platform's custom video.
            return new CustomVideoWrapper(videoObject.getCustomVideo());
        }
        return null;
    }

    @Override
    public Map<String, Object> getExtraInfo() {
        return AdUtils.getExtraInfo(videoObject);
    }

    @Override
    public void bindInteraction(ViewGroup root, List<View> clickViews, List<View> creativeViews, final AdModel.InteractionListener interactionListener) {
        // The view lists and listener are converted before the null check, so a missing video
        // object returns with nothing registered.
        List clickList = (List) ZeusTransformUtils.wrapperContextForParams(clickViews, List.class, "com.byted.dpsdksp");
        List creativeList = (List) ZeusTransformUtils.wrapperContextForParams(creativeViews, List.class, "com.byted.dpsdksp");
        final AdModel.InteractionListener wrappedListener = (AdModel.InteractionListener) ZeusTransformUtils.wrapperContextForParams(interactionListener, AdModel.InteractionListener.class, "com.byted.dpsdksp");
        if (videoObject == null) {
            return;
        }

        // Every callback wraps the reported ad in a new NativeAd, so the listener never receives
        // this VideoFeedAd itself.
        videoObject.registerViewForInteraction(root, clickList, creativeList, new TTNtObject.AdInteractionListener() {
            @Override
            public void onClicked(View view, TTNtObject ad) {
                TTNtObject nativeObject = (TTNtObject) ZeusTransformUtils.wrapperContextForParams(ad, TTNtObject.class, "com.byted.dpsdksp");
                wrappedListener.onClicked(view, new NativeAd(nativeObject));
            }

            @Override
            public void onCreativeClick(View view, TTNtObject ad) {
                TTNtObject nativeObject = (TTNtObject) ZeusTransformUtils.wrapperContextForParams(ad, TTNtObject.class, "com.byted.dpsdksp");
                wrappedListener.onCreativeClick(view, new NativeAd(nativeObject));
            }

            @Override
            public void onShow(TTNtObject ad) {
                TTNtObject nativeObject = (TTNtObject) ZeusTransformUtils.wrapperContextForParams(ad, TTNtObject.class, "com.byted.dpsdksp");
                wrappedListener.onShow(new NativeAd(nativeObject));
            }
        });
    }

    @Override
    public void setVideoListener(final AdModel.VideoListener videoListener) {
        final AdModel.VideoListener wrappedListener = (AdModel.VideoListener) ZeusTransformUtils.wrapperContextForParams(videoListener, AdModel.VideoListener.class, "com.byted.dpsdksp");
        // Nothing is registered when either the object or the converted listener is null.
        if (videoObject != null && wrappedListener != null) {
            videoObject.setVideoListener(new TTVfObject.VideoVfListener() {
                @Override
                public void onVideoLoad(TTVfObject ad) {
                    TTVfObject feedObject = (TTVfObject) ZeusTransformUtils.wrapperContextForParams(ad, TTVfObject.class, "com.byted.dpsdksp");
                    // Each event builds a new VideoFeedAd stamped with the current time, so its
                    // getTimestamp differs from this instance's load time.
                    wrappedListener.onVideoLoad(new VideoFeedAd(feedObject, System.currentTimeMillis()));
                }

                @Override
                public void onVideoError(int errorCode, int extraCode) {
                    // Error codes are passed through unchanged with no ad wrapper.
                    wrappedListener.onVideoError(errorCode, extraCode);
                }

                @Override
                public void onVideoStartPlay(TTVfObject ad) {
                    TTVfObject feedObject = (TTVfObject) ZeusTransformUtils.wrapperContextForParams(ad, TTVfObject.class, "com.byted.dpsdksp");
                    wrappedListener.onVideoStart(new VideoFeedAd(feedObject, System.currentTimeMillis()));
                }

                @Override
                public void onVideoPaused(TTVfObject ad) {
                    TTVfObject feedObject = (TTVfObject) ZeusTransformUtils.wrapperContextForParams(ad, TTVfObject.class, "com.byted.dpsdksp");
                    // Pause reports the position and duration saved by the most recent
                    // onProgressUpdate, not values read at pause time.
                    wrappedListener.onVideoPause(new VideoFeedAd(feedObject, System.currentTimeMillis()), lastPosition, lastDuration);
                }

                @Override
                public void onVideoContinuePlay(TTVfObject ad) {
                    TTVfObject feedObject = (TTVfObject) ZeusTransformUtils.wrapperContextForParams(ad, TTVfObject.class, "com.byted.dpsdksp");
                    wrappedListener.onVideoContinue(new VideoFeedAd(feedObject, System.currentTimeMillis()));
                }

                @Override
                public void onProgressUpdate(long current, long duration) {
                    wrappedListener.onProgressUpdate(current, duration);
                    // Saved after forwarding, so the listener sees each update before pause or
                    // complete can report it.
                    lastPosition = current;
                    lastDuration = duration;
                }

                @Override
                public void onVideoComplete(TTVfObject ad) {
                    TTVfObject feedObject = (TTVfObject) ZeusTransformUtils.wrapperContextForParams(ad, TTVfObject.class, "com.byted.dpsdksp");
                    // Completion reports only the last recorded duration, taken from progress
                    // events.
                    wrappedListener.onVideoComplete(new VideoFeedAd(feedObject, System.currentTimeMillis()), lastDuration);
                }
            });
        }
    }
}
