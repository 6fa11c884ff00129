/*
 * Header that shows nothing unless DebugSwitch.isEnabled returns true; in that case it inflates a
 * layout with two text views. Each RefreshStateListener call goes first to the optional callback
 * from setRefreshCallback. Then, if the views exist, it is shown as text: the raw pull numbers, or
 * a label for the state. Without the switch both text fields stay null, so every update checks
 * them before use.
 */
package com.bytedance.sdk.dp.host.core.view.refresh;

import android.content.Context;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.res.R;

public class DPEmptyRefreshView extends DPBaseRefreshView {

    private RefreshStateListener callback;
    private TextView heightText;
    private TextView contentText;

    public DPEmptyRefreshView(Context context) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"));
        initView((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"));
    }

    private void initView(Context context) {
        // Returning here leaves heightText and contentText null. The callbacks still reach the
        // forwarded listener.
        if (!com.bytedance.sdk.dp.proguard.debug.DebugSwitch.isEnabled(this)) {
            return;
        }
        // Both text views are looked up only after this inflation, from this view's own children.
        inflate((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"),
                ZeusTransformUtils.mapRes(R.layout.ttdp_view_refresh_empty, "layout", "ttdp_view_refresh_empty"), this);

        contentText = (TextView) ZeusTransformUtils.preCheckCast(
                findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_refresh_empty_content, "id", "ttdp_refresh_empty_content")),
                TextView.class, "com.byted.dpsdksp");
        heightText = (TextView) ZeusTransformUtils.preCheckCast(
                findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_refresh_empty_height, "id", "ttdp_refresh_empty_height")),
                TextView.class, "com.byted.dpsdksp");
    }

    /**
     * Moves the header's content down by the height (px) the page's holder covers at the top.
     */
    public void setTopOffset(int topOffset) {
        setPadding(getPaddingLeft(), topOffset, getPaddingRight(), getPaddingBottom());
    }

    /**
     * Returns this so the call can be chained after construction. Passing null stops forwarding,
     * because each callback checks for null.
     */
    public DPEmptyRefreshView setRefreshCallback(RefreshStateListener callback) {
        this.callback = (RefreshStateListener) ZeusTransformUtils.wrapperContextForParams(callback,
                RefreshStateListener.class, "com.byted.dpsdksp");
        return this;
    }

    @Override
    public void onPull(float pullDistance, float totalDistance, float refreshTrigger) {
        if (callback != null) {
            // Forwarded before the text update, so the listener sees every pull even when no text
            // views exist.
            callback.onPull(pullDistance, totalDistance, refreshTrigger);
        }
        if (heightText != null) {
            // Shows the three values truncated to whole numbers and joined by colons: 42.7, 300
            // and 120 display as 42:300:120.
            heightText.setText((int) pullDistance + ":" + (int) totalDistance + ":" + (int) refreshTrigger);
        }
    }

    @Override
    public void onRefreshing() {
        if (callback != null) {
            callback.onRefreshing();
        }
        if (contentText != null) {
            // The label reads "refreshing"; onPullToRefresh and onReleaseToRefresh write "pull to
            // refresh" and "release to refresh" into the same view.
            contentText.setText("正在刷新");
        }
    }

    @Override
    public void onPullToRefresh() {
        if (callback != null) {
            callback.onPullToRefresh();
        }
        if (contentText != null) {
            contentText.setText("下拉刷新");
        }
    }

    @Override
    public void onReleaseToRefresh() {
        if (callback != null) {
            callback.onReleaseToRefresh();
        }
        if (contentText != null) {
            contentText.setText("释放刷新");
        }

    }

    @Override
    public void showSecondFloor() {

    }

    @Override
    public void hideHeader() {

    }
}
