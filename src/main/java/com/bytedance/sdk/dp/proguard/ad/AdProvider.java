package com.bytedance.sdk.dp.proguard.ad;

import com.bytedance.sdk.dp.IDPAdListener;

/**
 * Makes the loader of an ad slot for an ad style of an ad SDK; null for a style the SDK does not
 * serve.
 */
public interface AdProvider {

    AdItem createAd(boolean isDrawAd, int adStyleType, AdConfig config, IDPAdListener listener);
}
