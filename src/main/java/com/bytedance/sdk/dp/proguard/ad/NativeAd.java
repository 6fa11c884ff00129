/*
 * Minimal AdData view of a TTNtObject, built by VideoFeedAd's interaction callbacks to hand the
 * clicked or shown ad to listeners. Only the ad source and extra info are supplied, and AdUtils
 * computes both from the wrapped object.
 */
package com.bytedance.sdk.dp.proguard.ad;

import com.bykv.vk.openvk.TTNtObject;
import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.base.AdData;

import java.util.Map;

/**
 * Des: NativeAd 抽象
 */
class NativeAd extends AdData {
    private TTNtObject nativeObject;

    NativeAd(TTNtObject nativeObject) {
        super();
        nativeObject = (TTNtObject) ZeusTransformUtils.wrapperContextForParams(nativeObject, TTNtObject.class, "com.byted.dpsdksp");
        this.nativeObject = nativeObject;
    }

    @Override
    public String getAdSource() {
        return AdUtils.getAdSource(nativeObject);
    }

    @Override
    public Map<String, Object> getExtraInfo() {
        return AdUtils.getExtraInfo(nativeObject);
    }
}
