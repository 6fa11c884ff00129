package com.bytedance.sdk.dp.proguard.interstitial;

import android.view.View;

/**
 * One page's interstitial overlay: the view laid over the feed (null when it draws nothing), told
 * each page the user turns to so it knows when to show.
 */
public interface InterstitialProvider {

    View getView();

    void setListener(InterstitialListener listener);

    void onPageSelected(int position);

    /**
     * Hears the overlay.
     */
    interface InterstitialListener {
    }
}
