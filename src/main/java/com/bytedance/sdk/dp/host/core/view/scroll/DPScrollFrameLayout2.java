/*
 * Uses the same scrolling-view choice as DPScrollFrameLayout: after inflation it keeps its WebView
 * and DPNewsStatusView children, then reports itself while the status view is shown and the
 * WebView otherwise. Its only constructor is protected, takes no arguments and passes a null
 * Context to FrameLayout.
 */
package com.bytedance.sdk.dp.host.core.view.scroll;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.host.core.bunewsdetail.DPNewsStatusView;

import java.util.LinkedList;
import java.util.List;

public class DPScrollFrameLayout2 extends FrameLayout implements ScrollableContainer {
    private WebView webView;
    private DPNewsStatusView statusView;

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        int count = getChildCount();
        // When several children match a type, the last one wins.
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (ZeusTransformUtils.instanceOf(view, WebView.class)) {
                webView = (WebView) ZeusTransformUtils.preCheckCast(view, WebView.class, "com.byted.dpsdksp");
            } else if (ZeusTransformUtils.instanceOf(view, DPNewsStatusView.class)) {
                statusView = (DPNewsStatusView) ZeusTransformUtils.preCheckCast(view, DPNewsStatusView.class, "com.byted.dpsdksp");
            }
        }
    }

    @Override
    public View getCurrentScrollerView() {
        // Null when no WebView child was found and the status view is not shown.
        if (statusView != null && statusView.isShown()) {
            return DPScrollFrameLayout2.this;
        }
        return webView;
    }

    @Override
    public List<View> getScrolledViews() {
        List<View> views = new LinkedList<>();
        if (statusView != null && statusView.isShown()) {
            views.add(DPScrollFrameLayout2.this);
        } else {
            // May add null when there is no WebView child.
            views.add(webView);
        }
        return views;
    }

    /**
     * Reachable only from subclasses or this package; there is no Context or AttributeSet
     * constructor.
     */
    protected DPScrollFrameLayout2() {
        super(null);
    }
}
