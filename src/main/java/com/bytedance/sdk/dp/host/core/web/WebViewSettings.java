package com.bytedance.sdk.dp.host.core.web;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bytedance.sdk.dp.utils.NetworkUtils;

/**
 * Sets up a web view's settings for the SDK's pages: JavaScript and DOM storage, pages fitted to
 * the view's width, zoom, and the cache. JavaScript, zoom and the cache are on unless turned off.
 * With the cache on, an offline device shows cached pages; with it off, every load fetches again.
 */
public class WebViewSettings {

    private final Context context;
    private boolean javaScriptEnabled = true;
    private boolean cacheEnabled = true;
    private boolean zoomEnabled = true;

    private WebViewSettings(Context context) {
        this.context = context;
    }

    public static WebViewSettings with(Context context) {
        return new WebViewSettings(context);
    }

    public WebViewSettings setJavaScriptEnabled(boolean enabled) {
        this.javaScriptEnabled = enabled;
        return this;
    }

    public WebViewSettings setCacheEnabled(boolean enabled) {
        this.cacheEnabled = enabled;
        return this;
    }

    public WebViewSettings setZoomEnabled(boolean enabled) {
        this.zoomEnabled = enabled;
        return this;
    }

    public void apply(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(javaScriptEnabled);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(zoomEnabled);
        settings.setBuiltInZoomControls(zoomEnabled);
        settings.setDisplayZoomControls(false);
        if (!cacheEnabled) {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else if (NetworkUtils.isActive(context)) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }
}
