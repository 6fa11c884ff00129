package com.bytedance.sdk.dp.proguard.webclient;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Passes a web view's page loads to a {@link WebPageCallback}: start, errors (network errors and,
 * for the page itself, HTTP errors) and the end of a load, which is reported as loaded only when
 * the page's own load did not fail.
 */
public class BrowserWebViewClient extends WebViewClient {

    private final WebPageCallback callback;
    // The page whose own load failed since it started; null while it is fine.
    private String failedUrl;

    public BrowserWebViewClient(WebPageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        failedUrl = null;
        callback.onPageStarted(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (url == null || !url.equals(failedUrl)) {
            callback.onPageFinished(url);
        }
    }

    /** Errors of the page itself (the framework sends only those here). */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        failedUrl = failingUrl;
        callback.onReceivedError(failingUrl, errorCode, description);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if (request.isForMainFrame()) {
            String url = request.getUrl().toString();
            failedUrl = url;
            callback.onReceivedError(url, errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
        }
    }
}
