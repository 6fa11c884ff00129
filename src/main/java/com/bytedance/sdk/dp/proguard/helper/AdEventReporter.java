/*
 * Fills an analytics event's extra map with ad fields: slot id, request id, a hashed item key,
 * total duration and current progress. Each method writes into the map it is given and returns
 * nothing, and a null input leaves its key unset. Most methods first pass their map and model
 * through ZeusTransformUtils.wrapperContextForParams with the same package tag, then work on what
 * it returns.
 */
package com.bytedance.sdk.dp.proguard.helper;

import android.text.TextUtils;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.ad.AdConfig;
import com.bytedance.sdk.dp.proguard.ad.AdModel;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.utils.CryptoUtils;

import java.util.Map;

public class AdEventReporter {

    public static void fillAdParams(Map<String, Object> extra, AdConfig adConfig, AdModel adModel,
            FeedItem item) {
        // The puts below use the returned map without a null check, so it must not be null.
        extra = (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(extra, Map.class, "com.byted.dpsdksp");
        adModel = (AdModel) ZeusTransformUtils.wrapperContextForParams(adModel, AdModel.class, "com.byted.dpsdksp");
        if (adConfig != null) {
            extra.put("ad_id", adConfig.getCodeId());
        }

        if (adModel != null) {
            extra.put("request_id", adModel.getRequestId());
        }

        if (item != null) {
            String uniqueId = item.getUniqueKey();
            if (!TextUtils.isEmpty(uniqueId)) {
                // Hash the key's bytes (platform default charset), hex-encode the result and keep
                // at most the first 16 hex characters: a 40-character hex string is cut to 16, and
                // one of 16 or fewer is kept whole.
                uniqueId = CryptoUtils.bytesToHex(CryptoUtils.digest(uniqueId.getBytes()));
                if (!TextUtils.isEmpty(uniqueId) && uniqueId.length() > 16) {
                    uniqueId = uniqueId.substring(0, 16);
                }
                extra.put("ad_unique_id", uniqueId);
            }
        }
    }

    /**
     * 广告加载的广告信息
     */
    public static void putAdId(Map<String, Object> extra, String adId, AdModel adModel) {
        extra = (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(extra, Map.class, "com.byted.dpsdksp");
        adModel = (AdModel) ZeusTransformUtils.wrapperContextForParams(adModel, AdModel.class, "com.byted.dpsdksp");
        // ad_id is written even when adId is null, unlike fillAdParams, which skips it when the
        // config is null.
        extra.put("ad_id", adId);
        if (adModel != null) {
            extra.put("request_id", adModel.getRequestId());
        }
    }

    /**
     * Adds the ad card's info to the event params; a null info adds nothing.
     */
    public static void fillCardParams(Map<String, Object> cardInfo, Map<String, Object> extra) {
        if (cardInfo != null) {
            extra.putAll(cardInfo);
        }
    }

    public static void putDuration(long duration, Map<String, Object> extra) {
        extra = (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(extra, Map.class, "com.byted.dpsdksp");
        // Stored as a boxed Long, replacing any earlier total_duration.
        extra.put("total_duration", duration);
    }

    public static void putProgress(long duration, Map<String, Object> extra) {
        extra = (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(extra, Map.class, "com.byted.dpsdksp");
        // Uses a different key from putDuration, so total and current duration can sit in the same
        // event map.
        extra.put("current_duration", duration);
    }
}
