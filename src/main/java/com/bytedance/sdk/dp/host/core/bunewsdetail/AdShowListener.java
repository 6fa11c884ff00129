/*
 * Turns the first ad's click, creative-click and show events into a stats report on the fragment's
 * firstAdManager and a fresh map for the host's ad listener. Each callback reads the fragment's
 * fields at event time, not at construction. The map is built from videoFirstAdCodeId, the event's
 * request id and the extraParams fixed when the listener was made.
 */
package com.bytedance.sdk.dp.host.core.bunewsdetail;

import android.view.View;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.ad.AdModel;
import com.bytedance.sdk.dp.proguard.ad.AdStatsManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Forwards interactions with the first ad. The SDK reporter is always notified; the host ad
 * listener is called only if data, settings and listener are all non-null.
 */
class AdShowListener implements AdModel.InteractionListener {
    final NewsDetailVideoFragment fragment;
    /**
     * Copied into every host map after the two default keys. A null map adds nothing.
     */
    final Map extraParams;

    AdShowListener(NewsDetailVideoFragment newsDetailVideoFragment, Map map) {
        map = (Map) ZeusTransformUtils.wrapperContextForParams(map, Map.class, "com.byted.dpsdksp");
        this.fragment = newsDetailVideoFragment;
        this.extraParams = map;
    }

    @Override
    public void onAdClicked(View view, AdModel adItem) {
        adItem = (AdModel) ZeusTransformUtils.wrapperContextForParams(adItem, AdModel.class, "com.byted.dpsdksp");
        // The report runs before the null checks, so stats still count the click when the host has
        // no ad listener.
        AdStatsManager.getInstance().reportAdClick(this.fragment.firstAdManager);
        if (this.fragment.data != null && this.fragment.data.mWidgetParams != null && this.fragment.data.mWidgetParams.mAdListener != null) {
            // extraParams is merged last, so an "ad_id" or "request_id" key inside it overrides
            // the value set here.
            Map hashMap = new HashMap<>();
            hashMap.put("ad_id", this.fragment.videoFirstAdCodeId);
            hashMap.put("request_id", adItem.getRequestId());
            if (this.extraParams != null) {
                // With extraParams {"scene": "feed"}, the host gets three keys: ad_id, request_id
                // and scene. With null extraParams, it gets only the first two.
                hashMap.putAll(this.extraParams);
            }
            this.fragment.data.mWidgetParams.mAdListener.onDPAdClicked(hashMap);
        }
    }

    /**
     * A creative click is reported exactly like a plain click: the same reportClick call and the
     * same onDPAdClicked callback.
     */
    @Override
    public void onCreativeClick(View view, AdModel adItem) {
        adItem = (AdModel) ZeusTransformUtils.wrapperContextForParams(adItem, AdModel.class, "com.byted.dpsdksp");
        AdStatsManager.getInstance().reportAdClick(this.fragment.firstAdManager);
        if (this.fragment.data != null && this.fragment.data.mWidgetParams != null && this.fragment.data.mWidgetParams.mAdListener != null) {
            Map hashMap = new HashMap<>();
            hashMap.put("ad_id", this.fragment.videoFirstAdCodeId);
            // ad_id comes from the fragment's videoFirstAdCodeId, not from adItem. Only request_id
            // varies with the ad that fired the event.
            hashMap.put("request_id", adItem.getRequestId());
            if (this.extraParams != null) {
                hashMap.putAll(this.extraParams);
            }
            this.fragment.data.mWidgetParams.mAdListener.onDPAdClicked(hashMap);
        }
    }

    @Override
    public void onAdShow(AdModel adItem) {
        adItem = (AdModel) ZeusTransformUtils.wrapperContextForParams(adItem, AdModel.class, "com.byted.dpsdksp");
        // Show events go to reportAdShow and then onDPAdShow. The map is built exactly as for
        // clicks.
        AdStatsManager.getInstance().reportAdShow(this.fragment.firstAdManager);
        if (this.fragment.data != null && this.fragment.data.mWidgetParams != null && this.fragment.data.mWidgetParams.mAdListener != null) {
            Map hashMap = new HashMap<>();
            hashMap.put("ad_id", this.fragment.videoFirstAdCodeId);
            hashMap.put("request_id", adItem.getRequestId());
            if (this.extraParams != null) {
                hashMap.putAll(this.extraParams);
            }
            this.fragment.data.mWidgetParams.mAdListener.onDPAdShow(hashMap);
        }
    }
}
