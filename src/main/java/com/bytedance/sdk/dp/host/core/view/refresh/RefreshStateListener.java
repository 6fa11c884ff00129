/*
 * Callbacks that the header and footer views implement to track a pull's distance and state.
 */
package com.bytedance.sdk.dp.host.core.view.refresh;

/**
 * 刷新监听
 */
public interface RefreshStateListener {

    void onPull(float pullDistance, float totalDistance, float refreshTrigger);

    void onRefreshing();

    void onPullToRefresh();

    void onReleaseToRefresh();
}
