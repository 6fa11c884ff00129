/*
 * Adapts one TTFeedAd to the AdData shape, turning its getters into null-tolerant reads with empty
 * or null defaults. Images become FeedImage items, and the cover URL falls back to those images.
 * registerViewForInteraction and setVideoListener pass SDK callbacks on to AdModel listeners. Each
 * callback's ad arrives as a fresh NativeAdData or FeedAdData. The video callbacks share
 * currentPosition and totalDuration: onProgressUpdate writes them, and pause and complete report
 * them.
 */
package com.bytedance.sdk.dp.proguard.feedad;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.ad.AdData;
import com.bytedance.sdk.dp.proguard.ad.AdModel;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Feed 广告数据
 */
public class FeedAdData extends AdData {

    /**
     * Set through ZeusTransformUtils in the constructor and may be null, so most getters check it
     * first.
     */
    private TTFeedAd feedAd;
    /**
     * Kept exactly as the caller passes it; ads made inside the video callbacks are stamped with
     * System.currentTimeMillis().
     */
    private long createTime;

    /**
     * Last position from onProgressUpdate; it stays 0 if a pause arrives before any progress
     * update.
     */
    long currentPosition = 0L;

    public FeedAdData(TTFeedAd ad, long createTime) {
        this.feedAd = (TTFeedAd) ZeusTransformUtils.wrapperContextForParams(ad, TTFeedAd.class, "com.byted.dpsdksp");
        this.createTime = createTime;
    }

    public int getImageMode() {
        return feedAd != null ? feedAd.getImageMode() : 0;
    }

    @Override
    public String getTitle() {
        if (feedAd == null) {
            return "";
        }
        return feedAd.getTitle();
    }

    @Override
    public String getButtonText() {
        if (feedAd == null) {
            return "";
        }

        return feedAd.getButtonText();
    }

    @Override
    public Bitmap getAdLogo() {
        if (feedAd == null) {
            return null;
        }
        return feedAd.getAdLogo();
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public View getAdView() {
        if (feedAd == null) {
            return null;
        }
        return feedAd.getAdView();
    }

    @Override
    public String getSource() {
        // Passes feedAd to AdUtils as is, without a null check here.
        return AdUtils.getSource(feedAd);
    }

    @Override
    public String getIconUrl() {
        // Both the ad and its icon may be missing; either case yields null rather than an empty
        // string.
        if (feedAd == null || feedAd.getIcon() == null) {
            return null;
        }
        return feedAd.getIcon().getImageUrl();
    }

    @Override
    public String getDescription() {
        if (feedAd == null) {
            return null;
        }
        return feedAd.getDescription();
    }

    @Override
    public List<AdModel.ImageInfo> getImageList() {
        // Returns null, not an empty list, when there are no images; otherwise each call builds a
        // new list of FeedImage wrappers, one per SDK image.
        if (feedAd == null || feedAd.getImageList() == null || feedAd.getImageList().isEmpty()) {
            return null;
        }
        List<AdModel.ImageInfo> imageInfoList = new ArrayList<>();
        for (Object tempImg : this.feedAd.getImageList()) {
            TTImage image = (TTImage) ZeusTransformUtils.preCheckCast(tempImg, TTImage.class, "com.byted.dpsdksp");
            imageInfoList.add(new FeedImage(image));
        }
        return imageInfoList;
    }

    @Override
    public String getCoverUrl() {
        // If the ad has no video cover image object at all, the result is null and the image list
        // is not consulted.
        if (feedAd == null || feedAd.getVideoCoverImage() == null) {
            return null;
        }
        if (!TextUtils.isEmpty(feedAd.getVideoCoverImage().getImageUrl())) {
            return feedAd.getVideoCoverImage().getImageUrl();
        }
        // Fallback when the cover URL is empty: the first image whose URL is non-empty wins, e.g.
        // images with URLs "" and "b" give "b".
        List<AdModel.ImageInfo> imageList = getImageList();
        if (imageList == null || imageList.isEmpty()) {
            return null;
        }
        for (Object tempImg : imageList) {
            // Entries that are null or have an empty URL are skipped, so a list with only such
            // entries ends in null.
            AdModel.ImageInfo image = (AdModel.ImageInfo) ZeusTransformUtils.preCheckCast(tempImg, AdModel.ImageInfo.class, "com.byted.dpsdksp");
            if (image != null && !TextUtils.isEmpty(image.getImageUrl())) {
                return image.getImageUrl();
            }
        }
        return null;
    }

    @Override
    public long getVideoDuration() {
        if (feedAd == null) {
            return 0;
        }
        // For example, a reported 15 becomes 15000, a reported 0 stays 0, and 45000 is returned
        // unchanged.
        long ret = (long) feedAd.getVideoDuration();
        // values below 1000 are taken as seconds and converted to milliseconds
        return ret < 1000L ? ret * 1000L : ret;
    }

    @Override
    public AdModel.VideoInfo getCustomVideo() {
        if (feedAd == null || feedAd.getCustomVideo() == null) {
            return null;
        }
        // A new CustomVideo wrapper is created on each call.
        return new CustomVideo(feedAd.getCustomVideo());
    }

    @Override
    public Map<String, Object> getExtraMap() {
        return AdUtils.getExtraInfo(feedAd);
    }

    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, AdModel.InteractionListener interactionListener) {
        // The three arguments are wrapped before the null check on feedAd, so this happens even
        // when nothing is registered.
        clickViews = (List<View>) ZeusTransformUtils.wrapperContextForParams(clickViews, List.class, "com.byted.dpsdksp");
        creativeViews = (List<View>) ZeusTransformUtils.wrapperContextForParams(creativeViews, List.class, "com.byted.dpsdksp");
        interactionListener = (AdModel.InteractionListener) ZeusTransformUtils.wrapperContextForParams(interactionListener, AdModel.InteractionListener.class, "com.byted.dpsdksp");
        if (feedAd == null) {
            return;
        }
        // A final copy is needed because the parameter was reassigned above and so cannot be
        // captured by the anonymous class.
        final AdModel.InteractionListener wrappedListener = interactionListener;
        // Each callback wraps the SDK's TTNativeAd in a new NativeAdData, so the listener receives
        // an object that answers source and extra-map queries rather than this FeedAdData.
        feedAd.registerViewForInteraction(container, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {

            private final AdModel.InteractionListener interactionListener = (AdModel.InteractionListener)ZeusTransformUtils.wrapperContextForParams(wrappedListener, AdModel.InteractionListener.class, "com.byted.dpsdksp");


            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                ad = (TTNativeAd) ZeusTransformUtils.wrapperContextForParams(ad, TTNativeAd.class, "com.byted.dpsdksp");
                interactionListener.onAdClicked(view, new NativeAdData(ad));
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                ad = (TTNativeAd) ZeusTransformUtils.wrapperContextForParams(ad, TTNativeAd.class, "com.byted.dpsdksp");
                interactionListener.onCreativeClick(view, new NativeAdData(ad));
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                ad = (TTNativeAd) ZeusTransformUtils.wrapperContextForParams(ad, TTNativeAd.class, "com.byted.dpsdksp");
                interactionListener.onAdShow(new NativeAdData(ad));
            }
        });
    }

    @Override
    public void setVideoListener(AdModel.VideoListener videoListener) {
        videoListener = (AdModel.VideoListener) ZeusTransformUtils.wrapperContextForParams(videoListener, AdModel.VideoListener.class, "com.byted.dpsdksp");
        // When either the ad or the listener is null, no video listener is set on the SDK ad.
        if (feedAd == null || videoListener == null) {
            return;
        }
        // A final copy is needed for the same reason as in registerViewForInteraction: the
        // parameter was reassigned.
        final AdModel.VideoListener wrappedListener = videoListener;
        feedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {

            private final AdModel.VideoListener videoListener = (AdModel.VideoListener) ZeusTransformUtils.wrapperContextForParams(wrappedListener, AdModel.VideoListener.class, "com.byted.dpsdksp");

            @Override
            public void onVideoLoad(TTFeedAd ad) {
                ad = (TTFeedAd) ZeusTransformUtils.wrapperContextForParams(ad, TTFeedAd.class, "com.byted.dpsdksp");
                // Each callback reports a new FeedAdData built from the callback's ad with the
                // current time, not this instance with its original createTime.
                videoListener.onVideoLoad(new FeedAdData(ad, System.currentTimeMillis()));
            }

            @Override
            public void onVideoError(int code, int extra) {
                videoListener.onVideoError(code, extra);
            }

            @Override
            public void onVideoAdStartPlay(TTFeedAd ad) {
                ad = (TTFeedAd) ZeusTransformUtils.wrapperContextForParams(ad, TTFeedAd.class, "com.byted.dpsdksp");
                videoListener.onVideoStart(new FeedAdData(ad, System.currentTimeMillis()));
            }

            @Override
            public void onVideoAdPaused(TTFeedAd ad) {
                ad = (TTFeedAd) ZeusTransformUtils.wrapperContextForParams(ad, TTFeedAd.class, "com.byted.dpsdksp");
                // Reports the position and duration last stored by onProgressUpdate, not values
                // taken from the paused ad.
                videoListener.onVideoPause(new FeedAdData(ad, System.currentTimeMillis()), currentPosition, totalDuration);
            }

            @Override
            public void onVideoAdContinuePlay(TTFeedAd ad) {
                ad = (TTFeedAd) ZeusTransformUtils.wrapperContextForParams(ad, TTFeedAd.class, "com.byted.dpsdksp");
                videoListener.onVideoContinue(new FeedAdData(ad, System.currentTimeMillis()));
            }

            @Override
            public void onProgressUpdate(long current, long duration) {
                videoListener.onProgressUpdate(current, duration);
                // Stored after forwarding, so later pause and complete callbacks can report the
                // most recent progress.
                currentPosition = current;
                totalDuration = duration;
            }

            @Override
            public void onVideoAdComplete(TTFeedAd ad) {
                ad = (TTFeedAd) ZeusTransformUtils.wrapperContextForParams(ad, TTFeedAd.class, "com.byted.dpsdksp");
                // The duration here is whatever the last progress update supplied.
                videoListener.onVideoComplete(new FeedAdData(ad, System.currentTimeMillis()), totalDuration);
            }
        });
    }
}
