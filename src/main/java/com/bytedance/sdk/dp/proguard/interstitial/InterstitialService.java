package com.bytedance.sdk.dp.proguard.interstitial;

import android.content.Context;

/**
 * The service, registered with the ServiceManager, that makes the interstitial overlays of the
 * draw feed's pages.
 */
public interface InterstitialService {

    /**
     * A new overlay for a page in the context; null when the page gets none.
     */
    InterstitialProvider createProvider(Context context);
}
