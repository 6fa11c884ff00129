/*
 * Sends an ad's player callbacks to two places. The shared stats manager gets the fragment's first
 * ad manager. The host's ad listener gets a map built from the fragment's first ad code id, the ad
 * item and the extra parameters given at construction. The fragment's fields are read at each
 * event rather than at construction, so later changes to them are picked up. Start, pause,
 * continue and complete are forwarded; the other callbacks report nothing.
 */
package com.bytedance.sdk.dp.host.core.bunewsdetail;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.ad.AdModel;
import com.bytedance.sdk.dp.proguard.ad.AdStatsManager;
import com.bytedance.sdk.dp.proguard.helper.AdEventReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Playback events for the first ad. Each one always goes to the SDK reporter, and to the host
 * listener only when data, settings and the listener are non-null.
 */
class AdClickListener implements AdModel.VideoListener {
    /**
     * Supplies data, firstAdManager and videoFirstAdCodeId each time an event arrives.
     */
    final NewsDetailVideoFragment fragment;
    /**
     * May be null; when present, its entries are copied last into each map sent to the listener.
     */
    final Map extraParams;

    AdClickListener(NewsDetailVideoFragment newsDetailVideoFragment, Map map) {
        // The map is passed through ZeusTransformUtils.wrapperContextForParams, and the returned
        // object is used from then on; each callback does the same with its ad item.
        map = (Map) ZeusTransformUtils.wrapperContextForParams(map, Map.class, "com.byted.dpsdksp");
        this.fragment = newsDetailVideoFragment;
        this.extraParams = map;
    }

    @Override
    public void onVideoStart(AdModel adItem) {
        adItem = (AdModel) ZeusTransformUtils.wrapperContextForParams(adItem, AdModel.class, "com.byted.dpsdksp");
        // Stats are sent before the null checks, so they go out even when no host listener is set.
        AdStatsManager.getInstance().reportPlayStart(this.fragment.firstAdManager);
        // Each link in the chain is checked, since data, its widget params and the listener can
        // each be null.
        if (this.fragment.data != null && this.fragment.data.mWidgetParams != null && this.fragment.data.mWidgetParams.mAdListener != null) {
            Map<String, Object> hashMap = new HashMap<>();
            // Play start takes its duration from the ad item. Pause uses the callback's duration
            // and position, continue sends no timing, and complete sends only duration.
            AdEventReporter.putAdId(hashMap, this.fragment.videoFirstAdCodeId, adItem);
            AdEventReporter.putDuration(adItem.getVideoDuration(), hashMap);
            // extraParams goes in after the base params, so any key it shares with them replaces
            // the base value.
            if (this.extraParams != null) {
                hashMap.putAll(this.extraParams);
            }
            this.fragment.data.mWidgetParams.mAdListener.onDPAdPlayStart(hashMap);
        }
    }

    @Override
    public void onVideoPause(AdModel adItem, long position, long duration) {
        adItem = (AdModel) ZeusTransformUtils.wrapperContextForParams(adItem, AdModel.class, "com.byted.dpsdksp");
        // Example: a pause at position 12000 of a 30000-long video puts both callback values into
        // the map, and the item's own duration is not used.
        AdStatsManager.getInstance().reportPlayPause(this.fragment.firstAdManager);
        if (this.fragment.data != null && this.fragment.data.mWidgetParams != null && this.fragment.data.mWidgetParams.mAdListener != null) {
            Map<String, Object> hashMap = new HashMap<>();
            AdEventReporter.putAdId(hashMap, this.fragment.videoFirstAdCodeId, adItem);
            AdEventReporter.putDuration(duration, hashMap);
            AdEventReporter.putProgress(position, hashMap);
            if (this.extraParams != null) {
                hashMap.putAll(this.extraParams);
            }
            this.fragment.data.mWidgetParams.mAdListener.onDPAdPlayPause(hashMap);
        }
    }

    @Override
    public void onVideoContinue(AdModel adItem) {
        adItem = (AdModel) ZeusTransformUtils.wrapperContextForParams(adItem, AdModel.class, "com.byted.dpsdksp");
        AdStatsManager.getInstance().reportPlayContinue(this.fragment.firstAdManager);
        if (this.fragment.data != null && this.fragment.data.mWidgetParams != null && this.fragment.data.mWidgetParams.mAdListener != null) {
            Map<String, Object> hashMap = new HashMap<>();
            AdEventReporter.putAdId(hashMap, this.fragment.videoFirstAdCodeId, adItem);
            if (this.extraParams != null) {
                hashMap.putAll(this.extraParams);
            }
            this.fragment.data.mWidgetParams.mAdListener.onDPAdPlayContinue(hashMap);
        }
    }

    @Override
    public void onVideoComplete(AdModel adItem, long duration) {
        adItem = (AdModel) ZeusTransformUtils.wrapperContextForParams(adItem, AdModel.class, "com.byted.dpsdksp");
        // Complete reports the duration passed to the callback, while start takes it from the ad
        // item.
        AdStatsManager.getInstance().reportPlayComplete(this.fragment.firstAdManager);
        if (this.fragment.data != null && this.fragment.data.mWidgetParams != null && this.fragment.data.mWidgetParams.mAdListener != null) {
            Map<String, Object> hashMap = new HashMap<>();
            AdEventReporter.putAdId(hashMap, this.fragment.videoFirstAdCodeId, adItem);
            AdEventReporter.putDuration(duration, hashMap);
            if (this.extraParams != null) {
                hashMap.putAll(this.extraParams);
            }
            this.fragment.data.mWidgetParams.mAdListener.onDPAdPlayComplete(hashMap);
        }
    }

    /**
     * Errors, progress updates and loads are not forwarded to either the reporter or the host
     * listener.
     */
    @Override
    public void onVideoError(int code, int extra) {
    }

    @Override
    public void onProgressUpdate(long current, long total) {
    }

    @Override
    public void onVideoLoad(AdModel adItem) {
        adItem = (AdModel) ZeusTransformUtils.wrapperContextForParams(adItem, AdModel.class, "com.byted.dpsdksp");
    }
}
