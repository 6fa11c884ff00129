package com.bytedance.sdk.dp.proguard.feedad;

import com.bytedance.sdk.dp.proguard.ad.AdConfig;
import com.bytedance.sdk.dp.proguard.ad.AdItem;
import com.bytedance.sdk.dp.proguard.ad.AdModel;
import com.bytedance.sdk.dp.proguard.ad.AdRequest;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Non-draw style 2, the base feed ad, and the load every style of this SDK makes: one feed ad per
 * load for the slot's code id at the slot's size, with the slot's extra and common params and the
 * request's group id as the slot's user data. Each ad comes back as a {@link FeedAdData}.
 */
class FeedBaseAd extends AdItem {

    private static final String TAG = "FeedBaseAd";

    FeedBaseAd(AdConfig config) {
        super(config);
    }

    @Override
    public void load(AdRequest request, final LoadListener listener) {
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(config.getCodeId())
                .setAdCount(1)
                .setImageAcceptedSize(config.getWidth(), config.getHeight())
                .setUserData(buildUserData(request))
                .build();
        new TTAdNative(InnerManager.getContext()).loadFeedAd(slot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                LG.d(TAG, "load failed, code id " + config.getCodeId() + ": " + code + " " + message);
                listener.onAdLoadFailed(code, message);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                List<AdModel> models = new ArrayList<>();
                if (ads != null) {
                    for (TTFeedAd ad : ads) {
                        models.add(new FeedAdData(ad, System.currentTimeMillis()));
                    }
                }
                listener.onAdLoaded(models);
            }
        });
    }

    /**
     * The extra params, the common params and the group id as one JSON object; null when there is
     * none of them.
     */
    private String buildUserData(AdRequest request) {
        JSONObject json = new JSONObject();
        try {
            putAll(json, config.getExtra());
            putAll(json, config.getCommonParams());
            if (request != null && request.getGroupId() != 0) {
                json.put("group_id", request.getGroupId());
            }
        } catch (JSONException e) {
            LG.e(TAG, "user data not built", e);
        }
        return json.length() == 0 ? null : json.toString();
    }

    private static void putAll(JSONObject json, Map<String, ?> params) throws JSONException {
        if (params == null) {
            return;
        }
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            json.put(entry.getKey(), entry.getValue());
        }
    }
}
