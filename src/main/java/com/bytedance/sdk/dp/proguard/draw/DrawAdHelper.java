package com.bytedance.sdk.dp.proguard.draw;

import com.bytedance.sdk.dp.proguard.interstitial.InterstitialProvider;

/**
 * The draw page's link to its interstitial overlay: it passes each page the user turns to on to the
 * overlay, when the page has one.
 */
public class DrawAdHelper {

    private final InterstitialProvider provider;

    public DrawAdHelper(InterstitialProvider provider) {
        this.provider = provider;
    }

    public void onPageSelected(int position) {
        if (provider != null) {
            provider.onPageSelected(position);
        }
    }
}
