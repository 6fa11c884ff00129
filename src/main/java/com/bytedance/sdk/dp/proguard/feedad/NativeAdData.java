/*
 * Wraps the TTNativeAd passed to interaction callbacks as AdData, answering only source and
 * extra-map queries through AdUtils. Every other AdData getter keeps its base-class behavior.
 */
package com.bytedance.sdk.dp.proguard.feedad;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.ad.AdData;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.Map;

class NativeAdData extends AdData {

    private TTNativeAd nativeAd;

    NativeAdData(TTNativeAd ad) {
        // Constructed per click or show callback from FeedAdData, never reused across events.
        this.nativeAd = (TTNativeAd) ZeusTransformUtils.wrapperContextForParams(ad, TTNativeAd.class, "com.byted.dpsdksp");
    }

    @Override
    public String getSource() {
        return AdUtils.getSource(nativeAd);
    }

    @Override
    public Map<String, Object> getExtraMap() {
        return AdUtils.getExtraInfo(nativeAd);
    }
}
