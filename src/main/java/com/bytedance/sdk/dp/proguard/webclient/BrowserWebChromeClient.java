package com.bytedance.sdk.dp.proguard.webclient;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Passes a web view's load progress (0 to 100) to a {@link WebPageCallback}.
 */
public class BrowserWebChromeClient extends WebChromeClient {

    private final WebPageCallback callback;

    public BrowserWebChromeClient(WebPageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        callback.onProgressChanged(newProgress);
    }
}
