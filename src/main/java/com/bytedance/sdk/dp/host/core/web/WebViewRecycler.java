package com.bytedance.sdk.dp.host.core.web;

import android.content.Context;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Takes a page's web view down when the page goes: {@link #clear} stops it, lets go of its
 * clients, the keyboard and its content and takes it out of its parent; {@link #destroy} then
 * frees it.
 */
public class WebViewRecycler {

    public static void clear(Context context, WebView webView) {
        if (webView == null) {
            return;
        }
        webView.stopLoading();
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
            }
        }
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("about:blank");
        webView.clearHistory();
        webView.removeAllViews();
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
    }

    public static void destroy(WebView webView) {
        if (webView != null) {
            webView.destroy();
        }
    }
}
