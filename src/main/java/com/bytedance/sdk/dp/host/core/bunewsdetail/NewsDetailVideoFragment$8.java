package com.bytedance.sdk.dp.host.core.bunewsdetail;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.ad.AdEventReporter;
import com.bytedance.sdk.dp.proguard.ad.AdItem;
import com.bytedance.sdk.dp.proguard.adparams.AdParamsHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Playback events for the first ad. Each one always goes to the SDK reporter, and to the host
 * listener only when data, settings and the listener are non-null.
 */
class NewsDetailVideoFragment$8 implements AdItem.VideoListener {
    final NewsDetailVideoFragment fragment;
    final Map extraParams;

    NewsDetailVideoFragment$8(NewsDetailVideoFragment newsDetailVideoFragment, Map map) {
        map = (Map) ZeusTransformUtils.wrapperContextForParams(map, Map.class, "com.byted.dpsdksp");
        this.fragment = newsDetailVideoFragment;
        this.extraParams = map;
    }

    @Override
    public void onVideoPlayStart(AdItem adItem) {
        adItem = (AdItem) ZeusTransformUtils.wrapperContextForParams(adItem, AdItem.class, "com.byted.dpsdksp");
        AdEventReporter.getInstance().reportPlayStart(this.fragment.firstAdManager);
        if (this.fragment.data != null && this.fragment.data.settings != null && this.fragment.data.settings.mAdListener != null) {
            Map<String, Object> hashMap = new HashMap<>();
            // Play start takes its duration from the ad item. Pause uses the callback's duration
            // and position, continue sends no timing, and complete sends only duration.
            AdParamsHelper.putBaseParams(hashMap, this.fragment.videoFirstAdCodeId, adItem);
            AdParamsHelper.putDuration(adItem.getVideoDuration(), hashMap);
            // extraParams goes in after the base params, so any key it shares with them replaces
            // the base value.
            if (this.extraParams != null) {
                hashMap.putAll(this.extraParams);
            }
            this.fragment.data.settings.mAdListener.onDPAdPlayStart(hashMap);
        }
    }

    @Override
    public void onVideoPause(AdItem adItem, long position, long duration) {
        adItem = (AdItem) ZeusTransformUtils.wrapperContextForParams(adItem, AdItem.class, "com.byted.dpsdksp");
        AdEventReporter.getInstance().reportPlayPause(this.fragment.firstAdManager);
        if (this.fragment.data != null && this.fragment.data.settings != null && this.fragment.data.settings.mAdListener != null) {
            Map<String, Object> hashMap = new HashMap<>();
            AdParamsHelper.putBaseParams(hashMap, this.fragment.videoFirstAdCodeId, adItem);
            AdParamsHelper.putDuration(duration, hashMap);
            AdParamsHelper.putPosition(position, hashMap);
            if (this.extraParams != null) {
                hashMap.putAll(this.extraParams);
            }
            this.fragment.data.settings.mAdListener.onDPAdPlayPause(hashMap);
        }
    }

    @Override
    public void onVideoContinue(AdItem adItem) {
        adItem = (AdItem) ZeusTransformUtils.wrapperContextForParams(adItem, AdItem.class, "com.byted.dpsdksp");
        AdEventReporter.getInstance().reportPlayContinue(this.fragment.firstAdManager);
        if (this.fragment.data != null && this.fragment.data.settings != null && this.fragment.data.settings.mAdListener != null) {
            Map<String, Object> hashMap = new HashMap<>();
            AdParamsHelper.putBaseParams(hashMap, this.fragment.videoFirstAdCodeId, adItem);
            if (this.extraParams != null) {
                hashMap.putAll(this.extraParams);
            }
            this.fragment.data.settings.mAdListener.onDPAdPlayContinue(hashMap);
        }
    }

    @Override
    public void onVideoComplete(AdItem adItem, long duration) {
        adItem = (AdItem) ZeusTransformUtils.wrapperContextForParams(adItem, AdItem.class, "com.byted.dpsdksp");
        AdEventReporter.getInstance().reportPlayComplete(this.fragment.firstAdManager);
        if (this.fragment.data != null && this.fragment.data.settings != null && this.fragment.data.settings.mAdListener != null) {
            Map<String, Object> hashMap = new HashMap<>();
            AdParamsHelper.putBaseParams(hashMap, this.fragment.videoFirstAdCodeId, adItem);
            AdParamsHelper.putDuration(duration, hashMap);
            if (this.extraParams != null) {
                hashMap.putAll(this.extraParams);
            }
            this.fragment.data.settings.mAdListener.onDPAdPlayComplete(hashMap);
        }
    }

    /**
     * Errors, progress updates and loads are not forwarded to either the reporter or the host
     * listener.
     */
    @Override
    public void onVideoError(int i, int i2) {
    }

    @Override
    public void onProgressUpdate(long current, long total) {
    }

    @Override
    public void onVideoLoad(AdItem adItem) {
        adItem = (AdItem) ZeusTransformUtils.wrapperContextForParams(adItem, AdItem.class, "com.byted.dpsdksp");
    }
}
