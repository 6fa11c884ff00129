package com.bytedance.sdk.dp.proguard.helper;

import android.webkit.WebView;

import com.bytedance.sdk.dp.utils.JSON;

import org.json.JSONObject;

/**
 * Reads what a web view shows, for the web page monitor: its url and title, the load progress,
 * the content height and how far the page was scrolled (pixels).
 */
public class WebViewHolderUtils {

    /**
     * The web view's state as a JSON object; empty for no web view.
     */
    public static JSONObject collect(WebView webView) {
        JSONObject info = JSON.build();
        if (webView == null) {
            return info;
        }
        JSON.putObject(info, "url", webView.getUrl());
        JSON.putObject(info, "title", webView.getTitle());
        JSON.putObject(info, "progress", webView.getProgress());
        JSON.putObject(info, "content_height", webView.getContentHeight());
        JSON.putObject(info, "scroll_y", webView.getScrollY());
        return info;
    }
}
