/*
 * A FrameLayout that tells ScrollableContainer users which view currently scrolls: the layout
 * itself while its status child is shown, otherwise its WebView child. Direct children are scanned
 * once after inflation, and the last WebView and last DPNewsStatusView found are kept. Both query
 * methods make the same choice; one returns the view and the other a one-element list.
 */
package com.bytedance.sdk.dp.host.core.view.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.host.core.bunewsdetail.DPNewsStatusView;

import java.util.LinkedList;
import java.util.List;

public class DPScrollFrameLayout extends FrameLayout implements ScrollableContainer {
    private WebView webView;
    private DPNewsStatusView statusView;

    public DPScrollFrameLayout(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Only direct children present at inflation are scanned; later additions are not picked
        // up.
        int count = getChildCount();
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
        // Returns null when there is no WebView child and the status view is not shown.
        if (statusView != null && statusView.isShown()) {
            return DPScrollFrameLayout.this;
        }
        return webView;
    }

    @Override
    public List<View> getScrolledViews() {
        List<View> views = new LinkedList<>();
        if (statusView != null && statusView.isShown()) {
            views.add(DPScrollFrameLayout.this);
        } else {
            // The list holds a single null when no WebView child was found.
            views.add(webView);
        }
        return views;
    }
}
