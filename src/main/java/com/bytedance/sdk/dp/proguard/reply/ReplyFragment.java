/*
 * Shows the reply page of one comment in a web view laid over a detail page. newInstance and the
 * setters fill the fields before the page is shown. initData then logs the showing once, and
 * initView wires the header, the status view and the web view and starts the first load. A retry
 * tap and the web callbacks share the loadFailed flag, which decides whether a finished load hides
 * the status view. On destroy the web view is cleared and destroyed.
 */
package com.bytedance.sdk.dp.proguard.reply;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.dp.host.core.bunewsdetail.DPNewsStatusView;
import com.bytedance.sdk.dp.host.core.web.DPWebView;
import com.bytedance.sdk.dp.host.core.web.WebViewRecycler;
import com.bytedance.sdk.dp.host.core.web.WebViewSettings;
import com.bytedance.sdk.dp.proguard.event.EventBuilder;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.url.UrlCodec;
import com.bytedance.sdk.dp.proguard.webclient.BrowserWebChromeClient;
import com.bytedance.sdk.dp.proguard.webclient.BrowserWebViewClient;
import com.bytedance.sdk.dp.proguard.webclient.WebPageCallback;
import com.bytedance.sdk.dp.utils.NetworkUtils;

/**
 * The replies of one comment, laid over a detail page: a header with the reply count and a close
 * button over the reply page the comment page named (with the SDK's params added), loading and
 * error states with retry. Its showing is logged with the item, channel and scene.
 */
public class ReplyFragment extends ReplyBaseFragment {

    /**
     * These fields are only set through newInstance and the setters; initData and initView read
     * them, so they must be set before the page is shown.
     */
    private FeedItem feed;
    private String category;
    private String url;
    private int replyCount;
    private String scene;
    private boolean fromDetail;

    private DPWebView webView;
    private DPNewsStatusView statusView;
    /**
     * Set when the reply page itself fails, so that a page-finished callback arriving after the
     * error leaves the error state visible; a retry clears it.
     */
    private boolean loadFailed;

    /**
     * A reply page for the item's comment whose reply page is at url; support tells which kind
     * of fragment manager the detail page shows it with.
     */
    public static ReplyFragment newInstance(boolean support, FeedItem feed, String category, String url, int replyCount) {
        ReplyFragment fragment = new ReplyFragment();
        fragment.support = support;
        fragment.feed = feed;
        fragment.category = category;
        // The processed url is stored once, so the first load, each retry and the error check in
        // onReceivedError all use the same string.
        fragment.url = UrlCodec.process(url);
        fragment.replyCount = replyCount;
        return fragment;
    }

    public ReplyFragment setScene(String scene) {
        this.scene = scene;
        return this;
    }

    /** Whether it is opened from a detail page (the log's position). */
    public ReplyFragment setFromDetail(boolean fromDetail) {
        this.fromDetail = fromDetail;
        return this;
    }

    @Override
    protected Object getLayout() {
        return R.layout.ttdp_frag_reply;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // With no feed the group_id is 0; the position is "detail" or "list" depending on
        // setFromDetail.
        EventBuilder.create(category, "comment_reply_show", scene, null)
                .put("group_id", feed == null ? 0L : feed.getGroupId())
                .put("category_name", category)
                .put("position", fromDetail ? "detail" : "list")
                .put("reply_count", replyCount)
                .send();
    }

    @Override
    protected void initView(View rootView) {
        TextView title = findViewById(R.id.ttdp_reply_title);
        // The count fills the title's format argument, e.g. 12 replies gives the title string
        // formatted with 12.
        title.setText(getContext().getString(R.string.ttdp_reply_title, replyCount));
        findViewById(R.id.ttdp_reply_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        statusView = findViewById(R.id.ttdp_reply_status);
        statusView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no active network a retry tap does nothing and the error state stays on
                // screen.
                if (NetworkUtils.isActive(getContext())) {
                    loadFailed = false;
                    statusView.showLoading();
                    // webView is assigned further down, but the field is only read when the user
                    // taps, after initView has finished.
                    webView.loadUrl(url);
                }
            }
        });
        webView = findViewById(R.id.ttdp_reply_web);
        WebViewSettings.with(getContext()).setCacheEnabled(false).setZoomEnabled(false).apply(webView);
        WebPageCallback callback = new WebPageCallback() {
            @Override
            public void onPageFinished(String pageUrl) {
                super.onPageFinished(pageUrl);
                if (!loadFailed) {
                    statusView.hideStatus();
                }
            }

            @Override
            public void onReceivedError(String pageUrl, int code, String msg) {
                super.onReceivedError(pageUrl, code, msg);
                // Only errors reported for the reply page's own url count; errors for other URLs
                // leave the loading or page state unchanged.
                if (pageUrl != null && pageUrl.equals(url)) {
                    loadFailed = true;
                    statusView.showError();
                }
            }
        };
        webView.setWebViewClient(new BrowserWebViewClient(callback));
        webView.setWebChromeClient(new BrowserWebChromeClient(callback));
        // Loading is shown before the load starts, so onPageFinished is what hides it.
        statusView.showLoading();
        webView.loadUrl(url);
    }

    @Override
    protected void onFragmentDestroy() {
        super.onFragmentDestroy();
        // The null check covers a page destroyed before initView ran. Nulling the field afterwards
        // keeps later callbacks or retries from touching the destroyed view.
        if (webView != null) {
            WebViewRecycler.clear(getContext(), webView);
            WebViewRecycler.destroy(webView);
            webView = null;
        }
    }
}
