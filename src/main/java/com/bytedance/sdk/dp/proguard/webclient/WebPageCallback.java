package com.bytedance.sdk.dp.proguard.webclient;

import com.bytedance.sdk.dp.utils.LG;

/**
 * What a page's web clients report about its loads: a page started, its progress, a page that
 * loaded, and each error with the url it came from. A page whose own load failed is not reported
 * as loaded. Pages override what they need; each call is logged here.
 */
public class WebPageCallback {

    private static final String TAG = "WebPageCallback";

    public void onPageStarted(String url) {
        LG.d(TAG, "page started: " + url);
    }

    public void onProgressChanged(int progress) {
        LG.d(TAG, "progress: " + progress);
    }

    public void onPageFinished(String url) {
        LG.d(TAG, "page loaded: " + url);
    }

    public void onReceivedError(String url, int code, String msg) {
        LG.d(TAG, "load error " + code + " (" + msg + "): " + url);
    }
}
