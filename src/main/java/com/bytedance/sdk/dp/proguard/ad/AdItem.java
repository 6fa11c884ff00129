package com.bytedance.sdk.dp.proguard.ad;

import java.util.List;

/**
 * The loader of one ad slot: loads ads for its {@link AdConfig} from an ad SDK and hands them to a
 * listener. Each ad style of each SDK is a subclass (see {@link AdProvider}).
 */
public abstract class AdItem {

    protected final AdConfig config;

    protected AdItem(AdConfig config) {
        this.config = config;
    }

    /**
     * Loads ads for the slot, with the request's additions when it is not null. The listener hears
     * the ads or the failure, on the main thread.
     */
    public abstract void load(AdRequest request, LoadListener listener);

    public interface LoadListener {

        void onAdLoaded(List<AdModel> ads);

        void onAdLoadFailed(int code, String message);
    }
}
