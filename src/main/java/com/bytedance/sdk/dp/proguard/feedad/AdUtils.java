package com.bytedance.sdk.dp.proguard.feedad;

import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the source and the extra info of this SDK's ads.
 */
class AdUtils {

    /**
     * The advertiser or app the ad is for; "" without an ad.
     */
    static String getSource(TTNativeAd ad) {
        if (ad == null || ad.getSource() == null) {
            return "";
        }
        return ad.getSource();
    }

    /**
     * A copy of the ad's extra info (request id and the like); null without an ad or info.
     */
    static Map<String, Object> getExtraInfo(TTNativeAd ad) {
        if (ad == null || ad.getMediaExtraInfo() == null) {
            return null;
        }
        return new HashMap<>(ad.getMediaExtraInfo());
    }
}
