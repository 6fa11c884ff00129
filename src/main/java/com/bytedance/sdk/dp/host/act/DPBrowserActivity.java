/*
 * Shows a single url, passed as the intent extra "key_url", in a DPWebView with a close button and
 * an error view. onCreate runs initData, which reads the url and makes the page finish when it is
 * empty, and then initViews. initViews wires the close button, styles the error view and its retry
 * button, and finally calls initWebView, which turns JavaScript on and caching off, attaches both
 * clients with the shared webCallback, and either loads the url or shows the error view when
 * offline. Back presses and the close button first step back through the web history. onDestroy
 * releases the web view through destroyWebViews.
 */
package com.bytedance.sdk.dp.host.act;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.host.core.view.DPErrorView;
import com.bytedance.sdk.dp.host.core.web.DPWebView;
import com.bytedance.sdk.dp.host.core.web.WebViewSettings;
import com.bytedance.sdk.dp.proguard.webclient.BrowserWebChromeClient;
import com.bytedance.sdk.dp.proguard.webclient.BrowserWebViewClient;
import com.bytedance.sdk.dp.proguard.webclient.WebPageCallback;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.helper.ToastHelper;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.NetworkUtils;
import com.bytedance.sdk.dp.utils.StatusBarUtils;

public class DPBrowserActivity extends BaseActivity {

    DPWebView webView;
    DPErrorView errorView;

    String url;

    public static void launch(String url) {
        Intent i = new Intent(InnerManager.getContext(), DPBrowserActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The url travels in the intent rather than in a static field, so a recreated page can
        // read it again.
        i.putExtra("key_url", url);
        ZeusTransformUtils.startActivity(InnerManager.getContext(), i, "com.byted.dpsdksp");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(ZeusTransformUtils.mapRes(
                R.anim.ttdp_anim_right_in,
                "anim",
                "ttdp_anim_right_in"), ZeusTransformUtils.mapRes(
                R.anim.ttdp_anim_no_anim,
                "anim",
                "ttdp_anim_no_anim"));
        super.onCreate(savedInstanceState);
        if (!initData()) {
            LG.d("DPBrowserActivity", "initData error then call finish");
            finish();
            return;
        }
        initViews();
    }

    @Override
    public void setupWindow(Window window) {
        StatusBarUtils.setDarkStatusBarText(this);
        StatusBarUtils.setStatusBarColor(this, Color.WHITE);
    }

    @Override
    public Object getContentLayout() {
        return ZeusTransformUtils.mapRes(
                R.layout.ttdp_act_browser,
                "layout",
                "ttdp_act_browser");
    }

    private void initViews() {
        findViewById(ZeusTransformUtils.mapRes(
                R.id.ttdp_browser_close,
                "id",
                "ttdp_browser_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tryGoBack steps back one web page when history exists, so repeated taps walk
                // back and only the last one finishes the page.
                if (tryGoBack()) {
                    finish();
                }
            }
        });
        // Colors for the error view come from the plugin resources returned by
        // ZeusTransformUtils.getResources.
        errorView = (DPErrorView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_browser_error_view, "id", "ttdp_browser_error_view")), DPErrorView.class, "com.byted.dpsdksp");
        errorView.setBackgroundColor(ZeusTransformUtils.getResources(this, "com.byted.dpsdksp").getColor(ZeusTransformUtils.mapRes(
                R.color.ttdp_white_color,
                "color",
                "ttdp_white_color")));
        errorView.setTipText(getString(ZeusTransformUtils.mapRes(
                R.string.ttdp_str_author_page_error,
                "string",
                "ttdp_str_author_page_error")));
        errorView.setTipColor(ZeusTransformUtils.getResources(this, "com.byted.dpsdksp").getColor(ZeusTransformUtils.mapRes(
                R.color.ttdp_webview_error_text_color,
                "color",
                "ttdp_webview_error_text_color")));
        errorView.setBtnTvColor(ZeusTransformUtils.getResources(this, "com.byted.dpsdksp").getColor(ZeusTransformUtils.mapRes(
                R.color.ttdp_webview_error_text_color,
                "color",
                "ttdp_webview_error_text_color")));
        errorView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads the original url only when the network is active; otherwise it
                // shows a toast and the error view stays up.
                if (NetworkUtils.isActive(DPBrowserActivity.this)) {
                    webView.loadUrl(url);
                } else {
                    ToastHelper.show(InnerManager.getContext(), ZeusTransformUtils.getResources(DPBrowserActivity.this, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(
                            R.string.ttdp_report_no_network_tip,
                            "string",
                            "ttdp_report_no_network_tip")));
                }
            }
        });
        // The web view is looked up last because initWebView needs both webView and errorView
        // assigned.
        webView = (DPWebView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_browser_web, "id", "ttdp_browser_web")), DPWebView.class, "com.byted.dpsdksp");
        initWebView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            // WebView.resumeTimers resumes JavaScript and layout timers for every WebView in the
            // process, not only this one.
            webView.resumeTimers();
        }
    }

    private void initWebView() {
        WebViewSettings
                .with(this)
                .setJavaScriptEnabled(true)
                .setCacheEnabled(false)
                .apply(webView);
        webView.setWebViewClient(new BrowserWebViewClient(webCallback));
        webView.setWebChromeClient(new BrowserWebChromeClient(webCallback));
        // When offline at start nothing is loaded; the retry button does the first load once the
        // network is back.
        if (!NetworkUtils.isActive(this)) {
            errorView.show(true);
        } else {
            webView.loadUrl(url);
        }
    }

    // Returns true when there is no page left to go back to.
    final boolean tryGoBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return false;
        }
        return true;
    }

    /**
     * Returns false when there is no intent or when the url is missing or empty.
     */
    public boolean initData() {
        Intent intent = getIntent();
        if (intent == null) {
            LG.d("DPBrowserActivity", "initData error: intent=null");
            return false;
        }
        url = intent.getStringExtra("key_url");

        return !TextUtils.isEmpty(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroyWebViews skips null, which covers the case where initData failed before the web
        // view was set. Nulling the field afterwards makes onResume and tryGoBack skip the
        // destroyed view.
        destroyWebViews(webView);
        webView = null;
    }

    @Override
    public void finish() {
        super.finish();
        // The exit transition is applied after super.finish, so this page slides out to the right
        // whatever path ended it.
        overridePendingTransition(ZeusTransformUtils.mapRes(
                R.anim.ttdp_anim_no_anim,
                "anim",
                "ttdp_anim_no_anim"), ZeusTransformUtils.mapRes(
                R.anim.ttdp_anim_right_out,
                "anim",
                "ttdp_anim_right_out"));
    }

    @Override
    public void onBackPressed() {
        // The back press behaves like the close button: web history first, then the normal back
        // action.
        if (tryGoBack()) {
            super.onBackPressed();
        }
    }

    /**
     * A single callback serves both the page client and the chrome client. A finished load hides
     * the error view, so a successful retry clears it.
     */
    private WebPageCallback webCallback = new WebPageCallback() {
        @Override
        public void onPageFinished(String url) {
            super.onPageFinished(url);
            errorView.show(false);
        }

        @Override
        public void onReceivedError(String url, int code, String msg) {
            super.onReceivedError(url, code, msg);
            LG.d("DPBrowserActivity", "browser load error: " + code + ", " + msg);
            // Only a failure of the main url shows the error view; errors reported for other urls
            // leave the page as it is.
            if (url != null && url.equals(DPBrowserActivity.this.url)) {
                if (errorView != null) {
                    errorView.show(true);
                }
            }
        }
    };

}
